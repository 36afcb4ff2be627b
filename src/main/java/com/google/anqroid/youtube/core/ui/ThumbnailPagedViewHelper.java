package com.google.anqroid.youtube.core.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.List;

/**
 * A {@link PagedViewHelper} that also asks for each entry's thumbnail and hands it to the
 * adapter. A thumbnail that fails is unregistered, so its row shows the placeholder.
 */
public abstract class ThumbnailPagedViewHelper<T, A extends ThumbnailArrayListAdapter<T>>
    extends PagedViewHelper<T> {

  protected final A adapter;
  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final Callback<Uri, Bitmap> thumbnailCallback;

  public ThumbnailPagedViewHelper(Activity activity, PagedView pagedView, A adapter,
      Requester<GDataRequest, Page<T>> requester, Requester<Uri, Bitmap> thumbnailRequester) {
    super(activity, pagedView, adapter, requester);
    this.adapter = adapter;
    this.thumbnailRequester = Preconditions.checkNotNull(thumbnailRequester,
        "thumbnailRequester may not be null");
    // The adapter is updated only through this callback, which is tied to the activity.
    thumbnailCallback = new ActivityCallback<Uri, Bitmap>(activity, new ThumbnailCallback());
  }

  /** The entry's thumbnail URI, or null when it has none. */
  protected abstract Uri extractThumbnailUri(T entry);

  @Override
  protected void onEntries(GDataRequest request, List<T> entries) {
    for (T entry : entries) {
      Uri uri = extractThumbnailUri(entry);
      // Entries that share a thumbnail, or repeat on a later page, are requested once, because a
      // URI counts as known from the moment it is registered rather than when its image arrives.
      if (uri != null && !adapter.containsThumbnailUri(uri)) {
        requestThumbnail(uri);
      }
    }
  }

  /** Registers the URI with the adapter and asks for its image. */
  protected void requestThumbnail(Uri uri) {
    if (uri != null) {
      // Registering before the request means an entry with the same URI that arrives before the
      // image is not requested a second time.
      adapter.addThumbnailUri(uri);
      thumbnailRequester.request(uri, thumbnailCallback);
    }
  }

  private class ThumbnailCallback implements Callback<Uri, Bitmap> {
    @Override
    public void onResponse(Uri uri, Bitmap thumbnail) {
      adapter.setThumbnail(uri, thumbnail);
    }

    @Override
    public void onError(Uri uri, Exception exception) {
      L.w("Error loading thumbnail " + uri, exception);
      // Unregistering lets a later page that holds the same URI request it again.
      adapter.removeThumbnailUri(uri);
    }
  }
}
