/*
 * Keeps the paged video list hidden until both the videos and the live teaser's outcome are known.
 * showItems marks the videos ready, showLiveTeaser and hideLiveTeaser add or remove the header and
 * mark the teaser resolved, and reset clears both flags and removes the header, so each new load
 * must resolve both again.
 */
package com.google.anqroid.youtube.app.honeycomb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.google.anqroid.youtube.core.ui.PagedListView;

/**
 * A specialization of {@link PagedListView} that supports showing a live teaser.
 */
public class LiveTeaserVideosPagedListView extends PagedListView {
  private View liveTeaserView;
  private boolean liveTeaserReady;
  private boolean videosReady;

  public LiveTeaserVideosPagedListView(Context context) {
    super(context);
  }

  public LiveTeaserVideosPagedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LiveTeaserVideosPagedListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setLiveTeaserView(View liveTeaserView) {
    this.liveTeaserView = liveTeaserView;
    addLiveTeaserIfAbsent();
  }

  public void reset() {
    liveTeaserReady = false;
    videosReady = false;
    removeLiveTeaserIfPresent();
  }

  @Override
  public void showItems() {
    videosReady = true;
    maybeShowItems();
  }

  public void showLiveTeaser() {
    addLiveTeaserIfAbsent();
    liveTeaserReady = true;
    maybeShowItems();
  }

  public void hideLiveTeaser() {
    removeLiveTeaserIfPresent();
    liveTeaserReady = true;
    maybeShowItems();
  }

  private void maybeShowItems() {
    // With no teaser view set, videos alone are enough; otherwise videos ready while the teaser is
    // pending shows nothing until showLiveTeaser or hideLiveTeaser runs.
    if (videosReady && (liveTeaserReady || liveTeaserView == null)) {
      super.showItems();
    }
  }

  private void addLiveTeaserIfAbsent() {
    ListView listView = (ListView) itemsView;
    // Any existing header counts as the teaser, so repeated calls add it only once.
    if (listView.getHeaderViewsCount() == 0) {
      listView.addHeaderView(liveTeaserView);
    }
  }

  private void removeLiveTeaserIfPresent() {
    ListView listView = (ListView) itemsView;
    if (listView.getHeaderViewsCount() == 1) {
      listView.removeHeaderView(liveTeaserView);
    }
  }
}
