/*
 * Takes the first page of a video feed, fetches the first video's thumbnail through the image
 * client, and puts it on the stack button. The image callback is wrapped in ActivityCallback, so
 * setThumbnail runs on the UI thread. Errors from the feed or the image are only logged, and the
 * button keeps whatever it showed.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Shows the thumbnail of a feed's first video on a stack button; an empty or failed feed leaves
 * the button's icon.
 */
public class StackButtonVideosCallback implements Callback<GDataRequest, Page<Video>> {

  private final Activity activity;
  private final ImageClient imageClient;
  private final StackButton button;

  public StackButtonVideosCallback(Activity activity, ImageClient imageClient,
      StackButton button) {
    this.activity = Preconditions.checkNotNull(activity);
    this.imageClient = Preconditions.checkNotNull(imageClient);
    this.button = Preconditions.checkNotNull(button);
  }

  @Override
  public void onResponse(GDataRequest request, Page<Video> page) {
    // Only the first entry is looked at. If the page is empty, or that first video has no
    // thumbnail URI, the button stays as it is; no later video is tried.
    if (page.entries.isEmpty() || page.entries.get(0).thumbnailUri == null) {
      return;
    }
    imageClient.requestThumbnail(page.entries.get(0).thumbnailUri,
        new ActivityCallback<Uri, Bitmap>(activity, new Callback<Uri, Bitmap>() {
          @Override
          public void onResponse(Uri uri, Bitmap bitmap) {
            button.setThumbnail(bitmap);
          }

          @Override
          public void onError(Uri uri, Exception exception) {
            L.e("Error retrieving thumbnail ", exception);
          }
        }));
  }

  @Override
  public void onError(GDataRequest request, Exception exception) {
    L.e("Error retrieving the feed of a stack button", exception);
  }
}
