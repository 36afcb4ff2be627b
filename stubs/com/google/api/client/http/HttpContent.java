// Stand-in for google-api-java-client's HttpContent (a request body).
package com.google.api.client.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of an HTTP request.
 */
public interface HttpContent {

  /** The Content-Type header value. */
  String getType();

  /**
   * Unlike the library's HttpContent, this stub declares no getLength.
   */
  void writeTo(OutputStream out) throws IOException;
}
