/*
 * Drives a status view (message text, progress indicator, retry button, error icon) that sits
 * alongside an adapter's list. The constructor finds the four children and starts hidden.
 * setMessage and setErrorMessage pick which children are visible and then show the view, and a
 * retry click is passed to the listener. Each visibility change also calls notifyDataSetChanged so
 * views bound to the adapter redraw.
 */
package com.google.anqroid.youtube.app.ui;

import static com.google.anqroid.youtube.core.utils.Preconditions.checkNotNull;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.ui.StatusHelper;

/**
 * Adapters status.
 */
public final class AdapterStatusHelper implements View.OnClickListener {

  private final View statusView;
  private final StatusHelper.OnRetryListener retryListener;
  private final BaseAdapter adapter;

  private TextView messageView;
  private ProgressBar progress;
  private Button retryButton;
  private View errorIcon;

  /**
   * View must include in its hierarchy the R.id.message, R.id.retry_button,
   * R.id.progress_indicator and R.id.error_icon.
   */
  public AdapterStatusHelper(View view, BaseAdapter adapter,
      StatusHelper.OnRetryListener retryListener) {
    this.statusView = checkNotNull(view, "view may not be null");
    this.adapter = checkNotNull(adapter, "adapter may not be null");
    this.retryListener = checkNotNull(retryListener, "retryListener may not be null");

    // If any of the four ids is missing from the view's hierarchy, checkNotNull fails here at
    // construction rather than on first use.
    messageView = checkNotNull((TextView) view.findViewById(R.id.message));
    progress = checkNotNull((ProgressBar) view.findViewById(R.id.progress_indicator));
    retryButton = checkNotNull((Button) view.findViewById(R.id.retry_button));
    errorIcon = checkNotNull(view.findViewById(R.id.error_icon));
    retryButton.setOnClickListener(this);
    // Starts hidden, so the status view appears only after setMessage or setErrorMessage.
    hide();
  }

  public void onClick(View view) {
    retryListener.onRetry();
  }

  public void hide() {
    statusView.setVisibility(View.GONE);
    adapter.notifyDataSetChanged();
  }

  public void show() {
    statusView.setVisibility(View.VISIBLE);
    adapter.notifyDataSetChanged();
  }

  /**
   * Sets a message.
   *
   * @param message the message to be displayed
   * @param withProgress whether to show the progress indicator or not.
   */
  public void setMessage(String message, boolean withProgress) {
    // The error icon and retry button are hidden so a plain message shows nothing left over from
    // an earlier error.
    errorIcon.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
    progress.setVisibility(withProgress ? View.VISIBLE : View.GONE);
    messageView.setText(message);
    show();
    adapter.notifyDataSetChanged();
  }
  
  public void setErrorMessage(String errorMessage, boolean retryable) {
    errorIcon.setVisibility(View.VISIBLE);
    // When retryable is false the button is gone, so onClick cannot reach the retry listener for
    // this error.
    retryButton.setVisibility(retryable ? View.VISIBLE : View.GONE);
    progress.setVisibility(View.GONE);
    messageView.setText(errorMessage);
    show();
    adapter.notifyDataSetChanged();
  }
}
