/*
 * Binds one paged list view in the hosting activity to a live-event paging helper whose apply test
 * is answered by the predicate the caller passes in. The constructor finds the view and builds the
 * adapter and helper, and init later gives the helper the feed request to load.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.app.honeycomb.ui.LiveEventListAdapter;
import com.google.anqroid.youtube.app.honeycomb.ui.LiveEventPagedViewHelper;
import com.google.anqroid.youtube.app.ui.ToolbarHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.ui.PagedListView;
import com.google.anqroid.youtube.core.utils.Predicate;

/**
 * A Tab that shows a PagedListView.
 */
public class LiveTab extends Tab {

  /**
   * Built once in the constructor; its anonymous subclass forwards apply to the caller's
   * predicate, so tabs sharing one requester differ only in that test.
   */
  private final LiveEventPagedViewHelper liveEventListHelper;

  public LiveTab(final TabbedActivity tabbedActivity, int pagedListViewId,
      ToolbarHelper<LiveEvent> liveEventToolbarHelper, GDataClient gDataClient,
      ImageClient imageClient, Requester<GDataRequest, Page<LiveEvent>> liveEventRequester,
      Requester<Uri, Bitmap> thumbnailRequester, Analytics.VideoCategory videoCategory,
      final Predicate<LiveEvent> predicate) {
    super(tabbedActivity);
    // findViewById searches the activity's current content view, so the layout holding
    // pagedListViewId must be set before this constructor runs, and the id must name a
    // PagedListView or the cast throws.
    PagedListView pagedView = (PagedListView) tabbedActivity.findViewById(pagedListViewId);
    LiveEventListAdapter adapter = LiveEventListAdapter.create(tabbedActivity,
        liveEventToolbarHelper);
    this.liveEventListHelper = new LiveEventPagedViewHelper(tabbedActivity,
        tabbedActivity.getNavigation(), pagedView, adapter, gDataClient, imageClient,
        liveEventRequester, tabbedActivity.getAnalytics(), videoCategory) {
      @Override
      public boolean apply(LiveEvent liveEvent) {
        return predicate.apply(liveEvent);
      }
    };
  }

  public void init(GDataRequest requestForTeaser, GDataRequest requestForList) {
    // Passes the list request to the helper's init; LiveActivity calls this again on each start.
    this.liveEventListHelper.init(requestForList);
  }

}
