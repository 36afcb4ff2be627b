package com.google.anqroid.youtube.core.async;

/**
 * Receives the answer to one request: a response or an error.
 */
public interface Callback<R, S> {

  void onResponse(R request, S response);

  /**
   * Receives the request too, so one callback can serve several requests.
   */
  void onError(R request, Exception exception);
}
