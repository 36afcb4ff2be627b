package com.google.anqroid.youtube.core.adapter;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ArrayListAdapter} that also keeps thumbnails by their URI. A URI is first registered
 * (its row waits for the image); only registered URIs take a bitmap, so images that arrive after
 * their URI was removed or the adapter was cleared are dropped.
 */
public abstract class ThumbnailArrayListAdapter<T> extends ArrayListAdapter<T> {

  /** Registered URIs; the value stays null until the image arrives. */
  private final Map<Uri, Bitmap> thumbnails = new HashMap<Uri, Bitmap>();

  /**
   * Tells a pending URI from an unregistered one; getThumbnail returns null for both.
   */
  public boolean containsThumbnailUri(Uri uri) {
    return thumbnails.containsKey(uri);
  }

  /** The image for the URI, or null while it is missing or on its way. */
  public Bitmap getThumbnail(Uri uri) {
    return thumbnails.get(uri);
  }

  public void addThumbnailUri(Uri uri) {
    // A URI already registered keeps its bitmap. Registering sends no change notice, since nothing
    // shown changes.
    if (!thumbnails.containsKey(uri)) {
      thumbnails.put(uri, null);
    }
  }

  public void setThumbnail(Uri uri, Bitmap thumbnail) {
    if (thumbnails.containsKey(uri)) {
      thumbnails.put(uri, thumbnail);
      notifyDataSetChanged();
    }
  }

  public void removeThumbnailUri(Uri uri) {
    if (thumbnails.containsKey(uri)) {
      thumbnails.remove(uri);
      notifyDataSetChanged();
    }
  }

  @Override
  public void clear() {
    // Cleared together with the items, so images still on their way are dropped when they arrive.
    thumbnails.clear();
    super.clear();
  }
}
