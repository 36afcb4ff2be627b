/*
 * The constructor stacks the items view and a status view, and puts a footer either in the list as
 * its last row or below a grid. Two StatusHelpers control the status view and the footer, and both
 * send retries to this view, which passes them on. The show methods switch between the items and
 * the status view; showStatus hides both the items and the footer.
 */
package com.google.anqroid.youtube.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.anqroid.youtube.R;

/**
 * The common part of {@link PagedListView} and {@link PagedGridView}: an items view, a status
 * view shown in place of the items, and a footer below the items (a list's last row, under a
 * grid otherwise).
 */
public abstract class BasePagedView extends LinearLayout
    implements PagedView, StatusHelper.OnRetryListener {

  /**
   * Protected so that subclasses can configure their kind of view.
   */
  protected final AbsListView itemsView;
  private final StatusHelper status;
  private final StatusHelper footer;
  private StatusHelper.OnRetryListener retryListener;

  protected BasePagedView(Context context, AttributeSet attrs, int defStyle,
      AbsListView itemsView) {
    super(context, attrs, defStyle);
    setOrientation(VERTICAL);
    this.itemsView = itemsView;

    LayoutInflater inflater = LayoutInflater.from(context);
    // The items view and the status view each take all spare height, and only one of them is
    // visible at a time.
    addView(itemsView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    View statusView = inflater.inflate(R.layout.standalone_status, this, false);
    addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    // This view is the retry listener of both helpers, so either retry button reaches onRetry.
    status = new StatusHelper(context, statusView, this);
    status.init();

    // The footer sits in a frame so that, hidden, it takes no height as a list row.
    FrameLayout footerFrame = new FrameLayout(context);
    // Inflated against the frame for its layout params, then added to it by hand.
    View footerView = inflater.inflate(R.layout.ics_list_footer, footerFrame, false);
    footerFrame.addView(footerView);
    // In a list the footer is a row that cannot be selected; a grid has no footer rows, so the
    // frame goes below it.
    if (itemsView instanceof ListView) {
      ((ListView) itemsView).addFooterView(footerFrame, null, false);
    } else {
      addView(footerFrame, new LayoutParams(LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    footer = new StatusHelper(context, footerView, this);
    footer.init();
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    itemsView.setAdapter(adapter);
  }

  @Override
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    itemsView.setOnItemClickListener(listener);
  }

  @Override
  public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
    itemsView.setOnItemLongClickListener(listener);
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    itemsView.setOnScrollListener(listener);
  }

  @Override
  public void setOnRetryListener(StatusHelper.OnRetryListener listener) {
    retryListener = listener;
  }

  @Override
  public void onRetry() {
    if (retryListener != null) {
      // Does nothing until a listener is set.
      retryListener.onRetry();
    }
  }

  @Override
  public void showLoading() {
    showStatus();
    status.setMessage(R.string.loading, true);
  }

  @Override
  public void showItems() {
    // Leaves the footer as it is.
    status.hide();
    itemsView.setVisibility(VISIBLE);
  }

  @Override
  public void showEmpty(String message) {
    if (itemsView instanceof ListView && ((ListView) itemsView).getHeaderViewsCount() > 0) {
      // Header rows (such as a comment field) stay in view; the text goes below them.
      showItems();
      // The footer's message is shown without its progress indicator.
      footer.setMessage(message, false);
    } else {
      showStatus();
      status.setMessage(message, false);
    }
  }

  @Override
  public void showError(String message, boolean retryable) {
    showStatus();
    status.setErrorMessage(message, retryable);
  }

  @Override
  public void setFooterLoading(boolean loading) {
    if (loading) {
      footer.setMessage(R.string.loading, true);
    } else {
      footer.hide();
    }
  }

  @Override
  public void showFooterError(String message, boolean retryable) {
    footer.setErrorMessage(message, retryable);
  }

  private void showStatus() {
    // The footer is hidden too, since no items are shown.
    itemsView.setVisibility(GONE);
    footer.hide();
  }
}
