// Stand-in for google-api-java-client's HttpTransport.
package com.google.api.client.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Sends HTTP requests. A subclass does the network work and honours the JVM proxy settings.
 */
public abstract class HttpTransport {

  public final HttpRequestFactory createRequestFactory(HttpRequestInitializer initializer) {
    return new HttpRequestFactory(this, initializer);
  }

  /** Sends one request; body is null when there is none. */
  protected abstract HttpResponse send(String method, String url, Map<String, String> headers,
      byte[] body) throws IOException;

  /**
   * The proxy that {@code <scheme>.proxyHost}/{@code .proxyPort} name, else the one that
   * {@code http.proxyHost}/{@code http.proxyPort} name, or null when neither is set.
   */
  protected static InetSocketAddress proxyFor(String scheme) {
    for (String prefix : new String[] {scheme, "http"}) {
      String host = System.getProperty(prefix + ".proxyHost");
      if (host != null && !host.isEmpty()) {
        // The port defaults to 80 even for https; the JVM defaults https.proxyPort to 443.
        return new InetSocketAddress(host, Integer.getInteger(prefix + ".proxyPort", 80));
      }
    }
    return null;
  }
}
