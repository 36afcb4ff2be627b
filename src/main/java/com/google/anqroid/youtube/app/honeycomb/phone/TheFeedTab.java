/*
 * Loads a video feed into the home tab's list, asking the user authorizer who is signed in and
 * then requesting the personal feed for a signed-in user or the public feed when no user is signed
 * in or authentication fails. onCreate gathers clients from the application, optionally attaches a
 * live teaser above the list and builds a paged helper whose onEntries refreshes the widget after
 * each batch of videos. onStart, which Tab runs on the first show, starts the teaser and the
 * sign-in check; reinit repeats only the check. A search intent is handled once, at creation, and
 * only when the terms are accepted.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.TheFeed;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.YouTubePlatformUtil;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.honeycomb.ui.LiveTeaserHelper;
import com.google.anqroid.youtube.app.honeycomb.ui.LiveTeaserVideosPagedListView;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;

import java.util.List;
import java.util.Locale;

/**
 * Displays The Feed on the home screen. The Feed is personal (i.e. uses the
 * "My Feed" GData feed) when the user is signed in, and not personal
 * (i.e. uses the "The Feed" GData feed) when the user is not signed in.
 * <p>
 * If the activity was started with a search intent and the terms have been
 * accepted, the search box is shown right away.
 */
public class TheFeedTab extends Tab implements UserAuthorizer.Authenticatee {

  private ImageClient imageClient;
  private GDataClient gdataClient;
  private YouTubePlatformUtil youTubePlatformUtil;

  /* Injected state */
  private UserAuthorizer userAuthorizer;
  private MusicClient musicClient;
  private Requester<Uri, Bitmap> thumbnailRequester;

  /* State */
  private VideoPagedViewHelper videoListHelper;
  private TheFeed theFeed;
  private LiveTeaserHelper liveTeaserHelper;
  private boolean liveTeaserEnabled;
  private boolean termsAccepted;

  public TheFeedTab(TabbedActivity activity) {
    super(activity);
  }

  @Override
  protected void onCreate() {
    YouTubeApplication application = (YouTubeApplication) activity.getApplication();
    youTubePlatformUtil = application.getYouTubePlatformUtil();
    userAuthorizer = application.getUserAuthorizer();
    gdataClient = application.getGDataClient();
    imageClient = application.getImageClient();

    Requesters requesters = application.getRequesters();
    // The default locale's country code, such as "US", is passed to TheFeed, which later serves as
    // the list's requester and supplies the adapter's video sources.
    theFeed = new TheFeed(requesters, Locale.getDefault().getCountry());
    thumbnailRequester = requesters.getThumbnailRequester();

    musicClient = application.getMusicClient();

    // Read once here; later acceptance is not seen by this tab.
    termsAccepted = application.areTermsAccepted();

    LayoutInflater inflater = LayoutInflater.from(activity);
    LiveTeaserVideosPagedListView list =
        (LiveTeaserVideosPagedListView) activity.findViewById(R.id.results_list);
    liveTeaserEnabled = application.getConfig().enableLiveTeaser();
    // liveTeaserHelper is created only here, so every later use is guarded by liveTeaserEnabled.
    if (liveTeaserEnabled) {
      // Inflated without a parent; the list then holds it as its teaser view.
      View liveTeaser = inflater.inflate(R.layout.live_teaser, null);
      list.setLiveTeaserView(liveTeaser);
      liveTeaserHelper = new LiveTeaserHelper(activity, liveTeaser, list,
                                              gdataClient, imageClient, activity.getNavigation());
    }

    VideoListAdapter adapter = VideoListAdapter.create(activity, theFeed.getVideoSources());
    videoListHelper = new VideoPagedViewHelper(
        activity, activity.getNavigation(), list, adapter, theFeed,
        thumbnailRequester, musicClient, false,
        activity.getAnalytics(), Analytics.VideoCategory.HomeFeed) {
      @Override
      protected void onEntries(GDataRequest request, List<Video> videos) {
        super.onEntries(request, videos);
        TheFeedTab.this.youTubePlatformUtil.refreshWidget(activity);
      }
    };

    Intent intent = activity.getIntent();
    // Calling equals on the constant also covers an intent whose action is null.
    if (intent != null && "com.google.anqroid.youtube.action.search".equals(intent.getAction())) {
      // If the terms are not yet accepted, the search intent is ignored here.
      if (termsAccepted) {
        // They have already accepted the terms, go to search immediately
        activity.onSearchRequested();
      }
    }
  }

  @Override
  protected void onStart() {
    if (liveTeaserEnabled) {
      liveTeaserHelper.init(GDataRequests.getFeaturedLiveChartRequest());
    }
    // The authorizer answers through one of the three callbacks below, each of which starts a feed
    // request.
    userAuthorizer.peek(this);
  }

  public void reinit() {
    // Re-check the sign-in state and reload the feed
    userAuthorizer.peek(this);
  }

  @Override
  protected void onCreateOptionsMenu(Menu menu) {
    // Runs each time the activity rebuilds its menu while this tab is current.
    activity.getMenuInflater().inflate(R.menu.feed_options, menu);
  }

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    makeSignedInRequest(userAuth);
  }

  @Override
  public void onNotAuthenticated() {
    makeSignedOutRequest();
  }

  @Override
  public void onAuthenticationError(Exception cause) {
    // An authentication error is treated like being signed out, so the public feed is still shown.
    makeSignedOutRequest();
  }

  private void makeSignedInRequest(UserAuth userAuth) {
    videoListHelper.init(GDataRequests.getMyFeedRequest(userAuth));
  }

  private void makeSignedOutRequest() {
    videoListHelper.init(GDataRequests.getTheFeedRequest());
  }

}
