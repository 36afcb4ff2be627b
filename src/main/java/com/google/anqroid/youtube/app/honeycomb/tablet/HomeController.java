/*
 * Shows the home feed in a paged carousel, choosing the feed by sign-in state. On each start it
 * sets the action bar background, resumes the carousel and asks the authorizer to peek. The three
 * Authenticatee callbacks then start the helper with the personal feed when signed in, or with the
 * public feed when not signed in or on error. Stopping clears the background, resets the helper
 * and pauses the carousel, and destroying releases the carousel.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.TheFeed;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.coreicecream.ui.PagedCarouselView;

import java.util.List;
import java.util.Locale;

public class HomeController extends YouTubeController implements UserAuthorizer.Authenticatee {

  private PagedCarouselView carousel;
  private VideoPagedViewHelper videosHelper;
  /**
   * Built from the requesters and the default locale's country code. It serves both as the
   * adapter's video sources and as the helper's page requester.
   */
  private final TheFeed theFeed;
  private final UserAuthorizer userAuthorizer;
  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final MusicClient musicClient;

  public HomeController(YouTubeApplication application, Activity activity, Navigation navigation,
      Bundle savedState) {
    super(application, activity, navigation, savedState, "yt_home");

    Requesters requesters = application.getRequesters();
    theFeed = new TheFeed(requesters, Locale.getDefault().getCountry());
    thumbnailRequester = requesters.getThumbnailRequester();
    musicClient = application.getMusicClient();
    userAuthorizer = application.getUserAuthorizer();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.home;
  }

  @Override
  protected void onCreate(View view, Bundle savedInstanceState) {
    super.onCreate(view, savedInstanceState);

    carousel = (PagedCarouselView) view.findViewById(R.id.carousel);
    // Anonymous helper subclass that changes how entries and errors are handled for the carousel.
    videosHelper =
        new VideoPagedViewHelper(activity, navigation, carousel, VideoListAdapter.create(activity,
            theFeed.getVideoSources()), theFeed, thumbnailRequester, musicClient, application
            .getAnalytics(), Analytics.VideoCategory.HomeFeed) {
          @Override
          protected void onEntries(GDataRequest request, List<Video> entries) {
            super.onEntries(request, entries);
            // Calls the scroll handler once per delivered batch, with no view and zero positions,
            // even though the user has not scrolled.
            onScroll(null, 0, 0, 0);
          }

          @Override
          protected void showError(String msg, boolean retryable, boolean showingBackfill) {
            // Only show errors when the last flag is set; videos may already be displayed.
            if (showingBackfill) {
              // When that flag is false, the error is dropped silently.
              super.showError(msg, retryable, showingBackfill);
            }
          }
        };
  }

  @Override
  protected void onStart() {
    super.onStart();
    activity.getActionBar().setBackgroundDrawable(
        activity.getResources().getDrawable(R.drawable.timeline_list_background_holo_dark));
    carousel.resume();
    // The result comes back through onAuthenticated, onNotAuthenticated or onAuthenticationError,
    // each of which starts the helper.
    userAuthorizer.peek(this);
  }

  @Override
  protected void onStop() {
    // Removes the background set in onStart, so other tabs are not left with the home feed's
    // action bar.
    activity.getActionBar().setBackgroundDrawable(null);
    videosHelper.reset();
    carousel.pause();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    carousel.destroy();
    super.onDestroy();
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
  public void onAuthenticationError(Exception exception) {
    // A failed authentication is treated like being signed out, so the public feed still loads.
    makeSignedOutRequest();
  }

  private void makeSignedInRequest(UserAuth userAuth) {
    videosHelper.init(GDataRequests.getMyFeedRequest(userAuth));
  }

  private void makeSignedOutRequest() {
    videosHelper.init(GDataRequests.getTheFeedRequest());
  }
}
