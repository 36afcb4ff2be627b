// Stand-in for google-api-java-client's HttpResponse.
package com.google.api.client.http;

import java.io.InputStream;

/**
 * The status and body of an HTTP response.
 */
public final class HttpResponse {
  private final int statusCode;
  private final InputStream content;

  public HttpResponse(int statusCode, InputStream content) {
    this.statusCode = statusCode;
    this.content = content;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** The body, or null when there is none; the caller closes it. */
  public InputStream getContent() {
    return content;
  }
}
