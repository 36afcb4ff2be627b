/*
 * Shows live events in three tabs: live now, upcoming and recently broadcast. Each tab is a
 * LiveTab built in onCreate from one shared live-event requester and one thumbnail requester, and
 * each gets its own predicate. onConfiguration fills the clients and requesters that onCreate
 * reads. onStart then gives each tab its chart request, so every start of the activity asks for
 * all three lists again. Only the upcoming tab's request carries a time filter, which is applied
 * through onTimeFilterChanged.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.utils.Predicate;

/**
 * An activity that shows live events in tabs.
 */
public class LiveActivity extends TabbedActivity {

  /**
   * Set in onConfiguration along with imageClient and requesters; onCreate hands all of them to
   * every tab, so they must be filled before onCreate runs.
   */
  private GDataClient gdataClient;
  /**
   * Built once in onCreate and passed as the teaser request to each tab's init in onStart.
   */
  private GDataRequest featuredRequest;
  private ImageClient imageClient;
  private Requesters requesters;

  private LiveTab upcomingTab;
  private LiveTab liveNowTab;
  private LiveTab recentTab;

  public static Intent createIntent(Context context) {
    return new Intent(context, LiveActivity.class);
  }

  @Override
  protected void onConfiguration(YouTubeApplication app) {
    gdataClient = app.getGDataClient();
    imageClient = app.getImageClient();
    requesters = app.getRequesters();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.live);

    setWorkspace(R.id.live);
    setActionBarTitle(R.string.category_live);

    Requester<GDataRequest, Page<LiveEvent>> liveEventRequester = requesters
        .getLiveEventsRequester();
    Requester<Uri, Bitmap> thumbnailRequester = requesters.getThumbnailRequester();
    featuredRequest = GDataRequests.getFeaturedLiveChartRequest();

    // The null argument is LiveTab's toolbar helper, so these tabs' adapters are created without
    // one.
    liveNowTab = new LiveTab(this, R.id.live_now_list, null, gdataClient, imageClient,
        liveEventRequester, thumbnailRequester, Analytics.VideoCategory.Live,
        new Predicate<LiveEvent>() {
          @Override
          public boolean apply(LiveEvent liveEvent) {
            return liveEvent.isLiveNow();
          }
        });

    upcomingTab = new LiveTab(this, R.id.upcoming_list, null, gdataClient, imageClient,
        liveEventRequester, thumbnailRequester, Analytics.VideoCategory.Live,
        new Predicate<LiveEvent>() {
          @Override
          public boolean apply(LiveEvent liveEvent) {
            return liveEvent.isUpcoming();
          }
        });

    recentTab = new LiveTab(this, R.id.recent_list, null, gdataClient, imageClient,
        liveEventRequester, thumbnailRequester, Analytics.VideoCategory.Live,
        new Predicate<LiveEvent>() {
          @Override
          public boolean apply(LiveEvent liveEvent) {
            // Only finished broadcasts with a nonzero duration count as recent; for example, a
            // COMPLETED event whose video duration is 0 stays out of this tab.
            return liveEvent.status == LiveEvent.Status.COMPLETED && liveEvent.video.duration != 0;
          }
        });

    // Tabs reach TabbedActivity in this order: live now, upcoming, recent.
    addTab(liveNowTab);
    addTab(upcomingTab);
    addTab(recentTab);
  }

  @Override
  protected void onTabStopped(Tab tab) {
    // Whichever tab stops, the workspace goes back to its first screen.
    getWorkspace().setCurrentScreen(0);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start after onCreate has built the tabs, so each return to the activity
    // requests the lists again.
    liveNowTab.init(featuredRequest, GDataRequests.getLiveNowChartRequest());
    // The upcoming tab starts with the next-seven-days filter.
    onTimeFilterChanged(GDataRequests.UpcomingTimeFilter.NEXT_7_DAYS);
    recentTab.init(featuredRequest, GDataRequests.getRecentlyBroadcastLiveChartRequest());
  }

  /**
   * Re-initializes only the upcoming tab with a chart request built from the given filter;
   * featuredRequest is reused unchanged.
   */
  private void onTimeFilterChanged(GDataRequests.UpcomingTimeFilter timeFilter) {
    upcomingTab.init(featuredRequest, GDataRequests.getUpcomingLiveChartRequest(timeFilter));
  }

}
