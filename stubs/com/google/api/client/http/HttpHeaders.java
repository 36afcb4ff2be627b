// Stand-in for google-api-java-client's HttpHeaders (request headers by name).
package com.google.api.client.http;

import java.util.LinkedHashMap;

/**
 * Request headers by name; the user agent has its own field.
 */
public final class HttpHeaders extends LinkedHashMap<String, Object> {

  /** Sent as User-Agent when set. */
  public String userAgent;
}
