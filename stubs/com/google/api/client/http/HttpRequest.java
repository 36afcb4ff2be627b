// Stand-in for google-api-java-client's HttpRequest.
package com.google.api.client.http;

import com.google.api.client.googleapis.GoogleUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP request; its public fields may be changed until {@link #execute} sends it.
 */
public final class HttpRequest {
  public final HttpHeaders headers = new HttpHeaders();
  public HttpContent content;
  /** Whether the body is sent gzip-compressed, with Content-Encoding: gzip. */
  public boolean enableGZipContent;
  public HttpMethod method;
  public GoogleUrl url;
  private final HttpTransport transport;

  HttpRequest(HttpTransport transport, HttpMethod method, GoogleUrl url) {
    this.transport = transport;
    this.method = method;
    this.url = url;
  }

  /**
   * Sends the request.
   *
   * @throws IOException on a network failure or a status outside 2xx
   */
  public HttpResponse execute() throws IOException {
    Map<String, String> sent = new LinkedHashMap<String, String>();
    for (Map.Entry<String, Object> header : headers.entrySet()) {
      if (header.getValue() != null) {
        // A collection value goes out as one header of its toString text, whereas the library
        // sends one header line per element.
        sent.put(header.getKey(), header.getValue().toString());
      }
    }
    if (headers.userAgent != null) {
      sent.put("User-Agent", headers.userAgent);
    }
    byte[] body = null;
    if (content != null) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      OutputStream out = enableGZipContent ? new GZIPOutputStream(bytes) : bytes;
      content.writeTo(out);
      out.close();
      body = bytes.toByteArray();
      sent.put("Content-Type", content.getType());
      if (enableGZipContent) {
        sent.put("Content-Encoding", "gzip");
      }
    }
    String target = url.build();
    HttpResponse response = transport.send(method.name(), target, sent, body);
    int status = response.getStatusCode();
    if (status < 200 || status >= 300) {
      InputStream in = response.getContent();
      if (in != null) {
        in.close();
      }
      // This throws a plain IOException, whereas the library throws HttpResponseException, a
      // subclass of IOException.
      throw new IOException("HTTP " + status + " for " + method + " " + target);
    }
    return response;
  }
}
