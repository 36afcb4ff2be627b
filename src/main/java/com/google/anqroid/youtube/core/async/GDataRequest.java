package com.google.anqroid.youtube.core.async;

import android.net.Uri;

import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * One request to the video data API: its URI, the user it is made for (null when anonymous), and
 * the Atom entry it sends (null for reads). Equal requests are the same cache key.
 */
public final class GDataRequest {

  public final Uri uri;
  public final UserAuth userAuth;
  public final String content;

  private GDataRequest(Uri uri, UserAuth userAuth, String content) {
    this.uri = Preconditions.checkNotNull(uri, "uri can't be null");
    this.userAuth = userAuth;
    this.content = content;
  }

  public static GDataRequest create(Uri uri) {
    return new GDataRequest(uri, null, null);
  }

  public static GDataRequest create(Uri uri, UserAuth userAuth) {
    return new GDataRequest(uri, userAuth, null);
  }

  public static GDataRequest create(Uri uri, UserAuth userAuth, String content) {
    return new GDataRequest(uri, userAuth, content);
  }

  /** A request for another URI, such as the next page, made for the same user. */
  public static GDataRequest create(Uri uri, GDataRequest request) {
    // The content is dropped: the new request is always a read, even when the given one wrote.
    return new GDataRequest(uri, request.userAuth, null);
  }

  /** Whether both requests address the same path on the same host, whatever their queries. */
  public boolean pathEquals(GDataRequest other) {
    // Scheme, query and user are ignored, so the 1st and 26th result pages of one feed match.
    return equal(uri.getAuthority(), other.uri.getAuthority())
        && equal(uri.getPath(), other.uri.getPath());
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof GDataRequest)) {
      return false;
    }
    GDataRequest other = (GDataRequest) o;
    return uri.equals(other.uri) && equal(userAuth, other.userAuth)
        && equal(content, other.content);
  }

  @Override
  public int hashCode() {
    // Content is left out of the hash. Requests that differ only in content still hash alike,
    // which keeps hashCode consistent with equals.
    return uri.hashCode() * 31 + (userAuth == null ? 0 : userAuth.hashCode());
  }

  @Override
  public String toString() {
    // Only the account is shown, not the rest of the auth.
    return uri + (userAuth == null ? "" : " for " + userAuth.account);
  }

  private static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
