// Stand-in for google-api-java-client's ApacheHttpTransport (Apache HttpClient 4.0).
package com.google.api.client.http.apache;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;

/**
 * Sends requests with Apache HttpClient. Both schemes use plain sockets (there is no TLS here), so
 * a proxy that the JVM settings name gets https requests as plain absolute-URI requests.
 */
public final class ApacheHttpTransport extends HttpTransport {
  private final HttpClient client;

  public ApacheHttpTransport() {
    SchemeRegistry schemes = new SchemeRegistry();
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    // The library registers https with an SSL socket factory, so its https requests use TLS; here
    // they go out as plain HTTP on port 443.
    schemes.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
    HttpParams params = new BasicHttpParams();
    client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
  }

  @Override
  protected HttpResponse send(final String method, String url, Map<String, String> headers,
      byte[] body) throws IOException {
    HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
      @Override
      public String getMethod() {
        return method;
      }
    };
    request.setURI(URI.create(url));
    for (Map.Entry<String, String> header : headers.entrySet()) {
      request.addHeader(header.getKey(), header.getValue());
    }
    if (body != null) {
      request.setEntity(new ByteArrayEntity(body));
    }
    InetSocketAddress proxy = proxyFor(request.getURI().getScheme());
    if (proxy != null) {
      request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
          new HttpHost(proxy.getHostString(), proxy.getPort()));
    }
    org.apache.http.HttpResponse response = client.execute(request);
    HttpEntity entity = response.getEntity();
    return new HttpResponse(response.getStatusLine().getStatusCode(),
        entity == null ? null : entity.getContent());
  }
}
