/*
 * Answers one request on the calling thread. The request converter builds an HttpUriRequest, the
 * client executes it, and the response converter turns the reply into the value; the entity is
 * drained afterwards whatever happens.
 */
package com.google.anqroid.youtube.core.async;

import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.converter.ResponseConverter;
import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Answers a request over HTTP on the calling thread: converts it, sends it, and converts the
 * response. Any failure reaches the callback as an error.
 */
public class HttpRequester<K, V> implements Requester<K, V> {

  private final HttpClient httpClient;
  private final RequestConverter<K, HttpUriRequest> requestConverter;
  private final ResponseConverter<HttpResponse, V> responseConverter;

  public HttpRequester(HttpClient httpClient, RequestConverter<K, HttpUriRequest> requestConverter,
      ResponseConverter<HttpResponse, V> responseConverter) {
    this.httpClient = Preconditions.checkNotNull(httpClient, "httpClient can't be null");
    this.requestConverter = Preconditions.checkNotNull(requestConverter);
    this.responseConverter = Preconditions.checkNotNull(responseConverter);
  }

  @Override
  public void request(K request, Callback<K, V> callback) {
    V value;
    try {
      // Conversion happens inside the try, so a request that cannot be converted reaches onError
      // like a network failure.
      HttpResponse response = httpClient.execute(requestConverter.convertRequest(request));
      try {
        value = responseConverter.convertResponse(response);
      } finally {
        // Runs even when conversion throws, draining the entity so the client can release the
        // connection; a response with no entity is skipped.
        HttpEntity entity = response.getEntity();
        if (entity != null) {
          entity.consumeContent();
        }
      }
    } catch (Exception e) {
      callback.onError(request, e);
      return;
    }
    // Called outside the try, so an exception thrown by the callback itself propagates rather than
    // being reported through onError.
    callback.onResponse(request, value);
  }
}
