package com.google.anqroid.youtube.core.ui;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A view that shows a feed page by page, as {@link PagedViewHelper} drives it: its items, or in
 * their place loading, an empty text or an error; while items show, a footer tells that more are
 * loading or that loading them failed.
 */
public interface PagedView {

  /**
   * PagedViewHelper sets this once, to the adapter it fills.
   */
  void setAdapter(ListAdapter adapter);

  void setOnItemClickListener(AdapterView.OnItemClickListener listener);

  /**
   * Both item listeners go straight to the items view.
   */
  void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

  /** Told as the items scroll, so the next page can load when the end comes into view. */
  void setOnScrollListener(AbsListView.OnScrollListener listener);

  /** Told when the user asks to retry after an error. */
  void setOnRetryListener(StatusHelper.OnRetryListener listener);

  /** Shows loading in place of the items. */
  void showLoading();

  /** Shows the items. */
  void showItems();

  /** Shows that there are no items, with the message when there is one. */
  void showEmpty(String message);

  /** Shows an error in place of the items. */
  void showError(String message, boolean retryable);

  /** Shows or hides the footer's progress for a page on its way. */
  void setFooterLoading(boolean loading);

  /** Shows an error in the footer, below the items. */
  void showFooterError(String message, boolean retryable);
}
