// Stand-in for google-api-java-client's HttpRequestInitializer.
package com.google.api.client.http;

import java.io.IOException;

/**
 * Sets up each request that a {@link HttpRequestFactory} builds.
 */
public interface HttpRequestInitializer {
  void initialize(HttpRequest request) throws IOException;
}
