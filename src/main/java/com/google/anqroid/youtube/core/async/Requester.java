package com.google.anqroid.youtube.core.async;

/**
 * Answers requests through a callback, on whichever thread the implementation chooses.
 */
public interface Requester<R, S> {

  /**
   * The callback may run before request returns, as it does in requesters that answer on the
   * calling thread.
   */
  void request(R request, Callback<R, S> callback);
}
