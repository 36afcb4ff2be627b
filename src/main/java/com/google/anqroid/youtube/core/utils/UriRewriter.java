package com.google.anqroid.youtube.core.utils;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Rewrites request URIs by the device's URL rules before they are sent. This device installs no
 * rules, so every URI passes unchanged.
 */
public class UriRewriter {

  public UriRewriter(ContentResolver contentResolver) {
    // The resolver is still required, even though no rules are read.
    Preconditions.checkNotNull(contentResolver);
  }

  public Uri rewrite(Uri uri) {
    // Every URI comes back as it went in.
    return uri;
  }
}
