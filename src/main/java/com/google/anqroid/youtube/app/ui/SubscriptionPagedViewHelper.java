/*
 * Extends the paged subscription list so that each page of subscriptions also starts per-row
 * lookups, which the adapter fills in as they arrive. For every user-related subscription,
 * onEntries requests the user's profile, and that response then requests its thumbnail. It also
 * starts a RecentItemsCounter over the events feed for USER subscriptions or the uploads feed for
 * CHANNEL subscriptions. Each counter walks its feed page by page until it meets an item that is
 * not recent or reaches the cap. It then reports the count to the adapter, keyed by subscription
 * title. All callbacks are wrapped in an ActivityCallback bound to the activity.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.app.adapter.SubscriptionsListAdapter;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;
import com.google.anqroid.youtube.core.utils.Predicate;
import com.google.anqroid.youtube.core.utils.Util;

import java.util.List;

/**
 * Displays a Subscription feed in a PagedView.
 */
public class SubscriptionPagedViewHelper extends PagedViewHelper<Subscription> {

  /**
   * Upper bound on how many recent items are counted for one subscription; once the count reaches
   * it, counting stops even if later items are recent too.
   */
  private static final int PAGE_SIZE_LIMIT = 10;

  /**
   * An event counts as recent when Util.isRecent accepts its when timestamp; used for the events
   * feed of USER subscriptions.
   */
  public static final Predicate<Event> RECENT_EVENT_PREDICATE = new Predicate<Event>() {

    @Override
    public boolean apply(Event event) {
      return Util.isRecent(event.when);
    }
  };

  /**
   * The same test applied to a video's publishedDate; used for the uploads feed of CHANNEL
   * subscriptions.
   */
  public static final Predicate<Video> RECENT_VIDEO_PREDICATE = new Predicate<Video>() {

    @Override
    public boolean apply(Video video) {
      return Util.isRecent(video.publishedDate);
    }
  };

  /**
   * Kept with its concrete adapter type so the setters for profiles, thumbnails and recent counts
   * can be called.
   */
  private final SubscriptionsListAdapter subscriptionsListAdapter;
  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final Requester<GDataRequest, UserProfile> userProfileRequester;
  private final Requester<GDataRequest, Page<Event>> eventsRequester;
  private final Requester<GDataRequest, Page<Video>> uploadsRequester;

  /**
   * One wrapped callback serves every profile and thumbnail request of this helper, since each
   * result carries its own key (username or URI).
   */
  private final ActivityCallback<Uri, Bitmap> thumbnailCallback;
  private final ActivityCallback<GDataRequest, UserProfile> userProfileCallback;
  
  public SubscriptionPagedViewHelper(Activity activity, PagedView list,
      SubscriptionsListAdapter adapter, Requester<GDataRequest, Page<Subscription>> feedRequester,
      Requester<GDataRequest, Page<Video>> uploadsRequester,
      Requester<GDataRequest, Page<Event>> eventsRequester,
      Requester<GDataRequest, UserProfile> userProfileRequester,
      Requester<Uri, Bitmap> thumbnailRequester) {

    // The base class drives the subscription feed itself; this helper only adds per-entry lookups
    // through onEntries.
    super(activity, list, adapter, feedRequester);
    this.subscriptionsListAdapter = adapter;
    this.thumbnailRequester = thumbnailRequester;
    this.userProfileRequester = userProfileRequester;
    this.userProfileCallback = new ActivityCallback<GDataRequest, UserProfile>(activity,
        new UserProfileCallback());
    this.thumbnailCallback = new ActivityCallback<Uri, Bitmap>(activity,
        new ThumbnailCallback());
    this.eventsRequester = eventsRequester;
    this.uploadsRequester = uploadsRequester;
  }

  /**
   * Runs for each loaded page of subscriptions, and subscriptions that are not user-related get no
   * lookups. The subscription title is used as the channel id for every feed request, and the same
   * title is the key the counter later reports under.
   */
  @Override
  protected void onEntries(GDataRequest request, List<Subscription> entries) {
    for (Subscription subscription : entries) {

      if (subscription.isUserRelated()) {
        String channelId = subscription.title;

        // The profile lookup is issued for every user-related subscription whatever its type.
        userProfileRequester.request(GDataRequests.getUserProfileRequest(channelId),
            userProfileCallback);

        // Only USER and CHANNEL start a counter; any other type gets the profile lookup alone.
        switch (subscription.type) {
          case USER: {
            GDataRequest eventsRequest = GDataRequests.getEventsRequest(channelId);
            // A new counter per subscription, so each keeps its own running count across pages.
            RecentItemsCounter<Event> recentEventsCounter =
                new RecentItemsCounter<Event>(eventsRequester, eventsRequest,
                    RECENT_EVENT_PREDICATE, subscription);
            recentEventsCounter.init();
            break;
          }

          case CHANNEL: {
            GDataRequest uploadsRequest = GDataRequests.getUploadsRequest(channelId);
            RecentItemsCounter<Video> recentUploadsCounter =
                new RecentItemsCounter<Video>(uploadsRequester, uploadsRequest,
                    RECENT_VIDEO_PREDICATE, subscription);
            recentUploadsCounter.init();
            break;
          }
        }
      }
    }
  }

  /**
   * Counts the leading recent items of a subscription's feed, following further pages
   * until a non-recent item or the limit is reached.
   */
  private class RecentItemsCounter<T> implements Callback<GDataRequest, Page<T>> {

    private final Requester<GDataRequest, Page<T>> requester;
    private final GDataRequest initialRequest;
    private final Predicate<T> isRecentPredicate;
    private final Subscription subscription;
    
    /**
     * Routes this counter's responses through the activity; the same wrapper is reused for every
     * follow-up page request.
     */
    private final ActivityCallback<GDataRequest, Page<T>> activityCallback;
    
    /**
     * Running total across all pages fetched so far; starts at zero and only grows.
     */
    private int recentCount;

    public RecentItemsCounter(Requester<GDataRequest, Page<T>> requester,
        GDataRequest initialRequest, Predicate<T> isRecentPredicate, Subscription subscription) {
      this.requester = requester;
      this.initialRequest = initialRequest;
      this.isRecentPredicate = isRecentPredicate;
      this.subscription = subscription;
      activityCallback = new ActivityCallback<GDataRequest, Page<T>>(activity, this);
    }

    /**
     * Must be called once to start counting, because the constructor issues no request.
     */
    public void init() {
      requester.request(initialRequest, activityCallback);
    }

    /**
     * Only the leading run of recent entries counts, and the first entry that fails the predicate,
     * or hits the cap, ends counting and reports. Example: a page of recent, recent, old reports 2
     * with no further request. A page of four recent entries with a next URI adds 4 and fetches
     * the next page, continuing from 4.
     */
    @Override
    public void onResponse(GDataRequest request, Page<T> response) {
      for (T entry : response.entries) {
        if (recentCount == PAGE_SIZE_LIMIT || !isRecentPredicate.apply(entry)) {
          subscriptionsListAdapter.setRecentCount(subscription.title, recentCount);
          return;
        } else {
          recentCount++;
        }
      }

      // When a page runs out without a stopping entry, the count is reported if there is no next
      // page. Otherwise the next page is requested from the next URI and the current request, and
      // this method runs again for it.
      Uri nextUri = response.nextUri;
      if (recentCount > PAGE_SIZE_LIMIT || nextUri == null) {
        subscriptionsListAdapter.setRecentCount(subscription.title, recentCount);
      } else {
        GDataRequest nextPageRequest = GDataRequest.create(nextUri, request);
        requester.request(nextPageRequest, activityCallback);
      }
    }

    /**
     * On failure no count is set for this subscription; the error is only logged.
     */
    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error retrieving new item count for [" + subscription.title + ", "
          + subscription.type + "]", exception);
    }
  }

  /**
   * Stores each profile under its username, then asks for its thumbnail; that thumbnail URI is the
   * key ThumbnailCallback later uses.
   */
  private class UserProfileCallback implements Callback<GDataRequest, UserProfile> {

    @Override
    public void onResponse(GDataRequest request, UserProfile response) {
      subscriptionsListAdapter.setUserProfile(response.username, response);
      thumbnailRequester.request(response.thumbnailUri, thumbnailCallback);
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error retrieving user profile ", exception);
    }

  }

  /**
   * Hands each fetched bitmap to the adapter, keyed by the URI it was requested with.
   */
  private class ThumbnailCallback implements Callback<Uri, Bitmap> {

    @Override
    public void onResponse(Uri request, Bitmap response) {
      subscriptionsListAdapter.setThumbnail(request, response);
    }

    @Override
    public void onError(Uri request, Exception exception) {
      L.e("Error retrieving thumbnail ", exception);
    }
    
  }
}
