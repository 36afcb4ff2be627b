/*
 * Decorates a callback so that each response or error is re-posted to the activity's UI thread
 * with runOnUiThread. This matters when the answer comes from a worker thread, such as one of
 * AsyncRequester's.
 */
package com.google.anqroid.youtube.core.async;

import android.app.Activity;

import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Hands each answer to the wrapped callback on the activity's UI thread, so the callback may touch
 * views.
 */
public class ActivityCallback<R, S> implements Callback<R, S> {

  private final Activity activity;
  private final Callback<R, S> target;

  public ActivityCallback(Activity activity, Callback<R, S> target) {
    this.activity = Preconditions.checkNotNull(activity, "activity can't be null");
    this.target = Preconditions.checkNotNull(target, "target can't be null");
  }

  @Override
  public void onResponse(final R request, final S response) {
    // If the caller is already on the UI thread, runOnUiThread runs the target at once; otherwise
    // it queues it.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        target.onResponse(request, response);
      }
    });
  }

  @Override
  public void onError(final R request, final Exception exception) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        target.onError(request, exception);
      }
    });
  }
}
