/*
 * Declares bitmap loading by Uri in two forms: three callback methods for thumbnails, high-quality
 * thumbnails and avatars, and three getters returning Requester<Uri, Bitmap> objects for
 * thumbnails, avatars and branding banners.
 */
package com.google.anqroid.youtube.core.client;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.Requester;

public interface ImageClient {

  void requestThumbnail(Uri thumbnailUri, Callback<Uri, Bitmap> callback);

  void requestHqThumbnail(Uri thumbnailUri, Callback<Uri, Bitmap> callback);

  void requestAvatar(Uri avatarUri, Callback<Uri, Bitmap> callback);

  Requester<Uri, Bitmap> getThumbnailRequester();

  Requester<Uri, Bitmap> getAvatarRequester();

  Requester<Uri, Bitmap> getBrandingBannerRequester();

}
