package com.google.anqroid.youtube.coreicecream.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.StatusHelper;

/**
 * A {@link PagedView} that shows its items as the cards of an {@link AdapterCarousel}, configured
 * by the view's {@code Carousel} attributes, with a status (loading, empty, error with retry) in
 * their place. A carousel has no footer and reports no scrolling: its owner asks for further pages
 * itself. Its context must be an activity.
 */
public class PagedCarouselView extends FrameLayout implements PagedView {

  private final AdapterCarousel carousel;
  private final StatusHelper status;
  private StatusHelper.OnRetryListener retryListener;

  public PagedCarouselView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The carousel gets this view's attributes, so the Carousel attributes in the layout configure
    // it.
    carousel = new AdapterCarousel(context, attrs);
    // The carousel saves its rotation under an id of its own, apart from this view's.
    carousel.setId(R.id.carousel_cards);
    addView(carousel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // The status view is inflated against this view, so it keeps its layout parameters. It is
    // added after the carousel, so it draws on top of the cards.
    View statusView = LayoutInflater.from(context).inflate(R.layout.standalone_status, this, false);
    addView(statusView);
    // The cast throws ClassCastException unless the context is an activity.
    status = StatusHelper.createFromParent((Activity) context, statusView,
        new StatusHelper.OnRetryListener() {
          @Override
          public void onRetry() {
            // The wrapper reads the field at each retry, so a listener set after construction
            // still works; with none set, a retry does nothing.
            if (retryListener != null) {
              retryListener.onRetry();
            }
          }
        });
    status.init();
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    carousel.setAdapter(adapter);
  }

  @Override
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    carousel.setOnItemClickListener(listener);
  }

  @Override
  public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
    carousel.setOnItemLongClickListener(listener);
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
  }

  @Override
  public void setOnRetryListener(StatusHelper.OnRetryListener listener) {
    retryListener = listener;
  }

  @Override
  public void showLoading() {
    status.setMessage(R.string.loading, true);
  }

  @Override
  public void showItems() {
    status.hide();
  }

  @Override
  public void showEmpty(String message) {
    status.setMessage(message, false);
  }

  @Override
  public void showError(String message, boolean retryable) {
    status.setErrorMessage(message, retryable);
  }

  @Override
  public void setFooterLoading(boolean loading) {
  }

  @Override
  public void showFooterError(String message, boolean retryable) {
  }

  /** Shows the carousel again after {@link #pause}. */
  public void resume() {
    carousel.setVisibility(VISIBLE);
  }

  /** Hides the carousel, which gives up its surface until {@link #resume}. */
  public void pause() {
    // INVISIBLE, not GONE, so the carousel keeps its size in the layout while it is hidden.
    carousel.setVisibility(INVISIBLE);
  }

  /** Stops the carousel's texture thread and drops its textures; the view is not used after. */
  public void destroy() {
    carousel.destroy();
  }
}
