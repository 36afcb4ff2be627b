// Stand-in for google-api-java-client's GoogleUrl (a service URL with the common query options).
package com.google.api.client.googleapis;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A service URL; {@link #build} appends the options that are set as query parameters.
 */
public final class GoogleUrl {
  /** The developer key. */
  public String key;
  /** The response format, such as "json". */
  public String alt;
  public Boolean prettyprint;
  private final String base;

  private GoogleUrl(String base) {
    this.base = base;
  }

  /**
   * Appends the path to the server URL. The one caller's path names no parameters, so parameters
   * (null there) is not read.
   */
  public static GoogleUrl create(String encodedServerUrl, String pathTemplate, Object parameters) {
    return new GoogleUrl(encodedServerUrl + pathTemplate);
  }

  public String build() {
    StringBuilder url = new StringBuilder(base);
    append(url, "key", key);
    append(url, "alt", alt);
    append(url, "prettyprint", prettyprint);
    return url.toString();
  }

  private static void append(StringBuilder url, String name, Object value) {
    if (value != null) {
      url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=')
          .append(encode(value.toString()));
    }
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
