package com.google.anqroid.youtube.core.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Shows a status in a view that holds a message, and optionally a progress indicator, a retry
 * button and an error icon (ids {@code message}, {@code progress_indicator},
 * {@code retry_button}, {@code error_icon}): loading, an error with retry, or nothing.
 */
public final class StatusHelper implements View.OnClickListener {

  /** Hears the retry button. */
  public interface OnRetryListener {
    void onRetry();
  }

  private final Context context;
  private final View parent;
  private final OnRetryListener retryListener;

  private TextView message;
  private View progress;
  private View retryButton;
  private View errorIcon;

  StatusHelper(Context context, View parent, OnRetryListener retryListener) {
    this.context = Preconditions.checkNotNull(context, "context may not be null");
    this.parent = Preconditions.checkNotNull(parent, "parent may not be null");
    // May be null. No retry button then shows.
    this.retryListener = retryListener;
  }

  /** A status shown in {@code parent}, the view that holds the status children. */
  public static StatusHelper createFromParent(Activity activity, View parent,
      OnRetryListener retryListener) {
    return new StatusHelper(activity, parent, retryListener);
  }

  /** Finds the status views and hides the status. */
  public void init() {
    message = (TextView) parent.findViewById(R.id.message);
    progress = parent.findViewById(R.id.progress_indicator);
    retryButton = parent.findViewById(R.id.retry_button);
    errorIcon = parent.findViewById(R.id.error_icon);
    // Each child view is optional. A missing one is skipped here and in show().
    if (retryButton != null) {
      retryButton.setOnClickListener(this);
    }
    hide();
  }

  @Override
  public void onClick(View view) {
    if (retryListener != null) {
      retryListener.onRetry();
    }
  }

  public void setMessage(int messageId, boolean withProgress) {
    setMessage(context.getString(messageId), withProgress);
  }

  public void setMessage(CharSequence text, boolean withProgress) {
    show(text, withProgress, false, false);
  }

  public void setErrorMessage(String text, boolean retryable) {
    // A retry button shows only when a listener is there to hear it.
    show(text, false, true, retryable && retryListener != null);
  }

  public void hide() {
    // Hides the whole status view, children included.
    parent.setVisibility(View.GONE);
  }

  private void show(CharSequence text, boolean withProgress, boolean error, boolean retryable) {
    // Before init(), the children are null and only the parent's visibility changes.
    if (message != null) {
      message.setText(text);
      // A null or empty text hides the message view entirely.
      message.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
    setVisible(progress, withProgress);
    setVisible(errorIcon, error);
    setVisible(retryButton, retryable);
    parent.setVisibility(View.VISIBLE);
  }

  private static void setVisible(View view, boolean visible) {
    if (view != null) {
      view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
