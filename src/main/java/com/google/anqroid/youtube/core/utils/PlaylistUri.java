package com.google.anqroid.youtube.core.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A playlist link, as another app hands it over: the playlist id is its "list" or "p" query
 * parameter.
 */
public final class PlaylistUri {

  public final String playlistId;

  private PlaylistUri(String playlistId) {
    this.playlistId = playlistId;
  }

  /** Returns the link's playlist, or null when the link names none. */
  public static PlaylistUri fromUri(Uri uri) {
    // getQueryParameter throws UnsupportedOperationException on an opaque URI such as mailto:, so
    // such links are turned away first.
    if (uri == null || uri.isOpaque()) {
      return null;
    }
    String id = uri.getQueryParameter("list");
    // "list" wins when both are present; an empty "list=" falls back to "p".
    if (TextUtils.isEmpty(id)) {
      id = uri.getQueryParameter("p");
    }
    return TextUtils.isEmpty(id) ? null : new PlaylistUri(id);
  }
}
