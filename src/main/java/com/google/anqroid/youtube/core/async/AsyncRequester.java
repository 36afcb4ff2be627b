/*
 * Hands each request to the target on the given executor, so request returns at once. The callback
 * is later called on whatever thread the target answers on, not on the caller's thread.
 */
package com.google.anqroid.youtube.core.async;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.concurrent.Executor;

/**
 * Runs each request of the wrapped requester on an executor, off the calling thread.
 */
public class AsyncRequester<R, S> implements Requester<R, S> {

  private final Executor executor;
  private final Requester<R, S> target;

  public AsyncRequester(Executor executor, Requester<R, S> target) {
    this.executor = Preconditions.checkNotNull(executor, "executor can't be null");
    this.target = Preconditions.checkNotNull(target, "target can't be null");
  }

  public static <R, S> AsyncRequester<R, S> create(Executor executor, Requester<R, S> target) {
    return new AsyncRequester<R, S>(executor, target);
  }

  @Override
  public void request(final R request, final Callback<R, S> callback) {
    // Nothing here waits or orders the work. Several requests may run at once if the executor
    // allows it, and their callbacks may return in any order.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        target.request(request, callback);
      }
    });
  }
}
