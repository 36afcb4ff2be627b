/*
 * Adds avatar loading to paged subscription loading. For each CHANNEL or USER subscription on a
 * page, it requests the user profile named by the subscription title. It then requests the avatar
 * at that profile's thumbnail URI and hands the bitmap to the adapter, keyed by subscription URI.
 * Two concurrent maps carry the subscription URI across the two asynchronous hops: profile request
 * to subscription URI, then thumbnail URI to subscription URI. reset clears both maps, so
 * responses to earlier requests find no entry and are dropped.
 */
package com.google.anqroid.youtube.app.ui;

import static com.google.anqroid.youtube.core.utils.Preconditions.checkNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.app.adapter.AvatarSubscriptionsAdapter;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AvatarSubscriptionPagedViewHelper extends PagedViewHelper<Subscription> {

  private final AvatarSubscriptionsAdapter adapter;
  private final GDataClient gdataClient;
  private final ImageClient imageClient;
  private final Callback<GDataRequest, UserProfile> userProfileCallback;
  private final Callback<Uri, Bitmap> thumbnailCallback;
  /**
   * Written in onEntries and read in UserProfileCallback. A concurrent map is used because the
   * unwrapped profile callback may run on a different thread from onEntries.
   */
  private final ConcurrentMap<GDataRequest, Uri> userProfileRequestToSubscriptionUri;
  private final ConcurrentMap<Uri, Uri> thumbnailUriToSubscriptionUri;

  public AvatarSubscriptionPagedViewHelper(Activity activity, PagedView view,
      AvatarSubscriptionsAdapter adapter, Requester<GDataRequest, Page<Subscription>> requester,
      GDataClient gdataClient, ImageClient imageClient) {
    super(activity, view, adapter, requester);
    this.adapter = adapter;
    this.gdataClient = checkNotNull(gdataClient, "gdataClient can't be null");
    this.imageClient = checkNotNull(imageClient, "imageClient can't be null");
    this.userProfileCallback = new UserProfileCallback();
    // Only the thumbnail callback is wrapped in ActivityCallback with the activity, and it is the
    // one that touches the adapter. The profile callback only updates a map and issues the next
    // request.
    this.thumbnailCallback = new ActivityCallback<Uri, Bitmap>(activity, new ThumbnailCallback());
    this.userProfileRequestToSubscriptionUri =
        new ConcurrentHashMap<GDataRequest, Uri>();
    this.thumbnailUriToSubscriptionUri = new ConcurrentHashMap<Uri, Uri>();
  }

  @Override
  public void reset() {
    super.reset();
    userProfileRequestToSubscriptionUri.clear();
    thumbnailUriToSubscriptionUri.clear();
  }

  @Override
  protected void onEntries(GDataRequest request, List<Subscription> entries) {
    for (Subscription subscription : entries) {
      // Other subscription types are skipped entirely: they get no profile request and no
      // thumbnail slot in the adapter.
      if (subscription.type == Subscription.Type.CHANNEL
          || subscription.type == Subscription.Type.USER) {
        String username = subscription.title;
        GDataRequest userProfileRequest = GDataRequests.getUserProfileRequest(username);
        // The mapping is stored before the request is sent, so the callback finds it even if the
        // response arrives at once.
        userProfileRequestToSubscriptionUri.put(userProfileRequest, subscription.uri);
        // Registers a slot for this subscription before its bitmap exists; ThumbnailCallback later
        // fills it through setThumbnail.
        adapter.addThumbnailUri(subscription.uri);
        gdataClient.requestUserProfile(userProfileRequest, userProfileCallback);
      }
    }
  }

  private class UserProfileCallback implements Callback<GDataRequest, UserProfile> {

    @Override
    public void onResponse(GDataRequest request, UserProfile response) {
      Uri subscriptionUri = userProfileRequestToSubscriptionUri.get(request);
      // Null when reset cleared the map after this request was sent, so the stale profile is
      // ignored and no avatar is requested.
      if (subscriptionUri != null) {
        thumbnailUriToSubscriptionUri.put(response.thumbnailUri, subscriptionUri);
        imageClient.requestAvatar(response.thumbnailUri, thumbnailCallback);
      }
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      // Keep the missing avatar
    }
  }

  private class ThumbnailCallback implements Callback<Uri, Bitmap> {

    @Override
    public void onResponse(Uri request, Bitmap response) {
      Uri subscriptionUri = thumbnailUriToSubscriptionUri.get(request);
      // Null after a reset, so a late bitmap is not applied to the adapter's new contents.
      if (subscriptionUri != null) {
        adapter.setThumbnail(subscriptionUri, response);
      }
    }

    @Override
    public void onError(Uri request, Exception exception) {
      // Keep the missing avatar
    }
  }
}
