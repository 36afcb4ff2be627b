// Stand-in for google-api-java-client's HttpResponse.
package com.google.api.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The status and body of an HTTP response; a gzip-encoded body is read decompressed.
 */
public final class HttpResponse {
  private final int statusCode;
  private final InputStream content;

  public HttpResponse(int statusCode, InputStream content, String contentEncoding)
      throws IOException {
    this.statusCode = statusCode;
    this.content = content != null && "gzip".equalsIgnoreCase(contentEncoding)
        ? new GZIPInputStream(content) : content;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** The body, or null when there is none; the caller closes it. */
  public InputStream getContent() {
    return content;
  }
}
