/*
 * Chains two requesters. The page of videos for the playlist request is fetched, up to three
 * thumbnail URIs are taken from it, and the blend requester's bitmap becomes the answer. A failure
 * at either step reaches the caller's callback under the original playlist request.
 */
package com.google.anqroid.youtube.core.async;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a playlist's cover: the thumbnails of its first videos, blended into a stack.
 */
public class PlaylistThumbnailRequester implements Requester<GDataRequest, Bitmap> {

  /** How many thumbnails the stack shows. */
  private static final int STACK_SIZE = 3;

  private final Requester<GDataRequest, Page<Video>> playlistVideosRequester;
  private final Requester<List<Uri>, Bitmap> blendRequester;

  public PlaylistThumbnailRequester(Requester<GDataRequest, Page<Video>> playlistVideosRequester,
      Requester<List<Uri>, Bitmap> blendRequester) {
    this.playlistVideosRequester = Preconditions.checkNotNull(playlistVideosRequester);
    this.blendRequester = Preconditions.checkNotNull(blendRequester);
  }

  @Override
  public void request(GDataRequest request, final Callback<GDataRequest, Bitmap> callback) {
    playlistVideosRequester.request(request, new Callback<GDataRequest, Page<Video>>() {
      @Override
      public void onResponse(final GDataRequest request, Page<Video> page) {
        // Keeps the first STACK_SIZE non-null thumbnail URIs in page order and skips videos
        // without one. For a page whose second video lacks a thumbnail, the first, third and
        // fourth are used. A page without any thumbnail still sends an empty list to the blend
        // requester.
        List<Uri> thumbnails = new ArrayList<Uri>();
        for (Video video : page) {
          if (video.thumbnailUri != null && thumbnails.size() < STACK_SIZE) {
            thumbnails.add(video.thumbnailUri);
          }
        }
        blendRequester.request(thumbnails, new Callback<List<Uri>, Bitmap>() {
          @Override
          public void onResponse(List<Uri> uris, Bitmap bitmap) {
            callback.onResponse(request, bitmap);
          }

          @Override
          public void onError(List<Uri> uris, Exception exception) {
            callback.onError(request, exception);
          }
        });
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }
}
