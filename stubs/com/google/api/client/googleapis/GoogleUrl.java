// Stand-in for google-api-java-client's GoogleUrl (a service URL with the common query options).
package com.google.api.client.googleapis;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A service URL; {@link #build} appends the options that are set as query parameters.
 */
public final class GoogleUrl {
  private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)\\}");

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
   * Appends the path to the server URL, putting each {@code {name}} of the path from the
   * parameters, a Map (or null when the path has none).
   */
  public static GoogleUrl create(String encodedServerUrl, String pathTemplate, Object parameters) {
    Matcher variable = VARIABLE.matcher(pathTemplate);
    StringBuffer path = new StringBuffer();
    while (variable.find()) {
      Object value = parameters == null ? null : ((Map<?, ?>) parameters).get(variable.group(1));
      variable.appendReplacement(path,
          value == null ? "" : Matcher.quoteReplacement(encode(value.toString())));
    }
    variable.appendTail(path);
    return new GoogleUrl(encodedServerUrl + path);
  }

  public String build() {
    StringBuilder url = new StringBuilder(base);
    append(url, "key", key);
    append(url, "alt", alt);
    append(url, "prettyprint", prettyprint);
    return url.toString();
  }

  @Override
  public String toString() {
    return build();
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
