/*
 * Sends one image request per URI through the wrapped requester and stores each answer in an array
 * slot by position. When the last answer is in, the bitmaps that arrived are blended in URI order.
 * An empty list, or a run where no image arrived, goes to the callback as an error.
 */
package com.google.anqroid.youtube.core.async;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.app.ui.StackBitmapBlender;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the images of a list of URIs and blends those that arrive into one stacked image; an
 * error only when none arrives.
 */
public class BitmapBlendRequester implements Requester<List<Uri>, Bitmap> {

  private final Requester<Uri, Bitmap> bitmapRequester;
  private final StackBitmapBlender blender;

  public BitmapBlendRequester(Requester<Uri, Bitmap> bitmapRequester, StackBitmapBlender blender) {
    this.bitmapRequester = Preconditions.checkNotNull(bitmapRequester);
    this.blender = Preconditions.checkNotNull(blender);
  }

  @Override
  public void request(final List<Uri> uris, final Callback<List<Uri>, Bitmap> callback) {
    if (uris.isEmpty()) {
      callback.onError(uris, new IllegalArgumentException("no images to blend"));
      return;
    }
    // The slots keep URI order whatever order the answers come in. The reply count is held in a
    // one-element array so the inner callbacks can change it.
    final Bitmap[] bitmaps = new Bitmap[uris.size()];
    final int[] answered = new int[1];
    for (int i = 0; i < uris.size(); i++) {
      final int index = i;
      bitmapRequester.request(uris.get(i), new Callback<Uri, Bitmap>() {
        @Override
        public void onResponse(Uri uri, Bitmap bitmap) {
          answer(bitmap, null);
        }

        @Override
        public void onError(Uri uri, Exception exception) {
          answer(null, exception);
        }

        private void answer(Bitmap bitmap, Exception exception) {
          List<Bitmap> arrived = new ArrayList<Bitmap>();
          // Answers may come from several threads, so the slot writes and the count are guarded by
          // the bitmaps array. The blend itself runs outside the lock.
          synchronized (bitmaps) {
            bitmaps[index] = bitmap;
            // For three URIs, the first two answers return here. The third raises the count to 3
            // and goes on to collect the slots, skipping the null ones left by errors.
            if (++answered[0] < bitmaps.length) {
              return;
            }
            for (Bitmap each : bitmaps) {
              if (each != null) {
                arrived.add(each);
              }
            }
          }
          if (arrived.isEmpty()) {
            // The exception passed on is the one from the final answer, even when earlier answers
            // failed with other errors.
            callback.onError(uris, exception);
          } else {
            // blend keeps at most the first three bitmaps that arrived.
            callback.onResponse(uris, blender.blend(arrived));
          }
        }
      });
    }
  }
}
