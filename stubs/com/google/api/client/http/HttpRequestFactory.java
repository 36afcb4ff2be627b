// Stand-in for google-api-java-client's HttpRequestFactory.
package com.google.api.client.http;

import com.google.api.client.googleapis.GoogleUrl;

import java.io.IOException;

/**
 * Builds requests sent through one transport, each set up by the initializer when there is one.
 */
public final class HttpRequestFactory {
  private final HttpTransport transport;
  private final HttpRequestInitializer initializer;

  HttpRequestFactory(HttpTransport transport, HttpRequestInitializer initializer) {
    this.transport = transport;
    this.initializer = initializer;
  }

  public HttpRequest buildRequest(HttpMethod method, GoogleUrl url, HttpContent content)
      throws IOException {
    HttpRequest request = new HttpRequest(transport, method, url);
    request.content = content;
    if (initializer != null) {
      initializer.initialize(request);
    }
    return request;
  }
}
