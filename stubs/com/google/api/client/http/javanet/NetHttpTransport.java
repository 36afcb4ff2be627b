// Stand-in for google-api-java-client's NetHttpTransport (HttpURLConnection).
package com.google.api.client.http.javanet;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * Sends requests with {@link HttpURLConnection}. When the JVM settings name a proxy, the request
 * goes to it as plain HTTP with the absolute URI, https ones too (there is no TLS here).
 */
public final class NetHttpTransport extends HttpTransport {

  @Override
  protected HttpResponse send(String method, String url, Map<String, String> headers,
      byte[] body) throws IOException {
    URL target = new URL(url);
    InetSocketAddress proxy = proxyFor(target.getProtocol());
    HttpURLConnection connection;
    if (proxy == null) {
      connection = (HttpURLConnection) target.openConnection();
    } else {
      // Through a proxy, https goes as plain http; HttpURLConnection itself tunnels it with
      // CONNECT.
      URL plain = new URL("http", target.getHost(), target.getPort(), target.getFile());
      connection = (HttpURLConnection) plain.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
    }
    connection.setRequestMethod(method);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    if (body != null) {
      connection.setDoOutput(true);
      connection.setFixedLengthStreamingMode(body.length);
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();
    }
    int status = connection.getResponseCode();
    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
    return new HttpResponse(status, in);
  }
}
