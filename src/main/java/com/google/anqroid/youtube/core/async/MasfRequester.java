package com.google.anqroid.youtube.core.async;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.converter.ResponseConverter;
import com.google.anqroid.youtube.core.masf.MasfService;
import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Answers a request through the music service on the calling thread: converts it to a service
 * request, submits it and converts the answer. When retrying, a request that fails in the network
 * (not by an error answer of the service) is sent once more. Any failure reaches the callback.
 */
public class MasfRequester<K, V> implements Requester<K, V> {

  private final MasfService masf;
  private final RequestConverter<K, MasfService.Request> requestConverter;
  private final ResponseConverter<InputStream, V> responseConverter;
  private final boolean retry;

  public MasfRequester(MasfService masf,
      RequestConverter<K, MasfService.Request> requestConverter,
      ResponseConverter<InputStream, V> responseConverter, boolean retry) {
    this.masf = Preconditions.checkNotNull(masf, "masf can't be null");
    this.requestConverter = Preconditions.checkNotNull(requestConverter);
    this.responseConverter = Preconditions.checkNotNull(responseConverter);
    this.retry = retry;
  }

  @Override
  public void request(K request, Callback<K, V> callback) {
    V value;
    try {
      MasfService.Request masfRequest = requestConverter.convertRequest(request);
      byte[] answer;
      try {
        answer = masf.submit(masfRequest);
      } catch (IOException e) {
        // An HttpResponseException is an error answer of the service, so it is not resent. When
        // retry is off, nothing is resent.
        if (!retry || e instanceof HttpResponseException) {
          throw e;
        }
        L.w("retrying " + masfRequest.type, e);
        // At most two submissions: a failure here is not caught again and reaches onError.
        answer = masf.submit(masfRequest);
      }
      // Conversion failures are never retried; only submit sits inside the inner try.
      value = responseConverter.convertResponse(new ByteArrayInputStream(answer));
    } catch (Exception e) {
      callback.onError(request, e);
      return;
    }
    // Outside the try, so an exception from onResponse propagates to the caller.
    callback.onResponse(request, value);
  }
}
