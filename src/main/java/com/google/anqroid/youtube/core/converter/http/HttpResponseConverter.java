package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.ResponseConverter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

import java.io.IOException;

/**
 * Converts successful HTTP responses; any status from 300 on becomes an HttpResponseException
 * that carries the status code.
 */
public abstract class HttpResponseConverter<T> implements ResponseConverter<HttpResponse, T> {

  @Override
  public T convertResponse(HttpResponse response) throws ConverterException, IOException {
    StatusLine status = response.getStatusLine();
    // Redirects count as failures too: 301 or 304 raise HttpResponseException just like 404 or
    // 500, and the subclass never sees the response.
    if (status.getStatusCode() >= 300) {
      throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
    }
    return convertResponseContent(response, response.getEntity());
  }

  /** Converts a successful response; the entity is null when the response has no body. */
  protected abstract T convertResponseContent(HttpResponse response, HttpEntity entity)
      throws ConverterException, IOException;
}
