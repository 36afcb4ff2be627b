package com.google.anqroid.youtube.app.honeycomb.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A PagedViewHelper that makes the requests to the GData client for live event
 * entries.
 */
public class LiveEventPagedViewHelper
        extends PagedViewHelper<LiveEvent> implements AdapterView.OnItemClickListener {

    private final Navigation navigation;
    private final LiveEventListAdapter adapter;
    private final GDataClient gdataClient;
    private final ImageClient imageClient;
    private final Analytics analytics;
    private final Analytics.VideoCategory logCategory;

    private final Map<String, UserProfileCallback> userProfileCallbacks;
    private final Map<String, AvatarThumbnailCallback> avatarCallbacks;

    /**
     * Creates a new live event PagedViewHelper that requests pages of live
     * events and adds the entries to the given adapter.
     *
     * @param activity The parent activity.
     * @param pagedView A ListView or GridView that can use the adapter and the
     *            empty view.
     * @param adapter An adapter
     * @param liveEventRequester A requester used to fetch pages of live events.
     * @param logCategory A generic category to use when logging analytics.
     */
    public LiveEventPagedViewHelper(Activity activity, Navigation navigation,
            PagedView pagedView, LiveEventListAdapter adapter, GDataClient gdataClient,
            ImageClient imageClient, Requester<GDataRequest, Page<LiveEvent>> liveEventRequester,
            Analytics analytics, Analytics.VideoCategory logCategory) {
        // The adapter is not null-checked, unlike the clients, so a null one only fails on first
        // use.
        super(activity, pagedView, adapter, liveEventRequester);
        this.navigation = Preconditions.checkNotNull(navigation, "navigation may not be null");
        this.analytics = Preconditions.checkNotNull(analytics, "analytics may not be null");
        this.adapter = adapter;
        this.gdataClient = Preconditions.checkNotNull(gdataClient, "gdataClient may not be null");
        this.imageClient = Preconditions.checkNotNull(imageClient, "imageClient may not be null");
        // Registered before logCategory is checked; if that check throws, the listener is already
        // set.
        pagedView.setOnItemClickListener(this);
        this.logCategory = Preconditions.checkNotNull(logCategory, "logCategory may not be null");

        this.userProfileCallbacks = new HashMap<String, UserProfileCallback>();
        this.avatarCallbacks = new HashMap<String, AvatarThumbnailCallback>();
    }

    /**
     * Returns true if the {@link LiveEvent} is playable.
     */
    public boolean apply(LiveEvent liveEvent) {
        return liveEvent.isPlayable();
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        LiveEvent liveEvent = (LiveEvent) adapter.getItem(position);
        if (liveEvent != null) {
            // Entries the adapter returns as null are ignored, with no tracking or navigation.
            analytics.trackPlaySelectedEvent(logCategory, position);
            onLiveEventClick(view, liveEvent, position);
        }
    }

    /**
     * Called when a live event is clicked.
     *
     * @param videoView The view that was clicked.
     * @param liveEvent The corresponding liveEvent.
     */
    @SuppressWarnings("unused")
    protected void onLiveEventClick(View videoView, LiveEvent liveEvent, int position) {
        // Live events always play their underlying video id.
        navigation.toWatch(liveEvent.video.id, false);
    }

    @Override
    protected void onEntries(GDataRequest request, List<LiveEvent> entries) {
        for (LiveEvent entry : entries) {
            // Registering the key first gives the row a pending slot before any request returns.
            adapter.addThumbnailUri(entry.selfUri);
            if (entry.video.thumbnailUri == null) {
                // Events with no video thumbnail go straight to the owner's avatar.
                requestAvatarThumbnail(entry);
            } else {
                requestVideoThumbnail(entry);
            }
        }
    }

    private void requestVideoThumbnail(LiveEvent liveEvent) {
        imageClient.requestThumbnail(liveEvent.video.thumbnailUri,
                new ActivityCallback<Uri, Bitmap>(activity,
                        new VideoThumbnailCallback(liveEvent)));
    }

    private class VideoThumbnailCallback implements Callback<Uri, Bitmap> {

        private final LiveEvent event;

        public VideoThumbnailCallback(LiveEvent event) {
            this.event = event;
        }

        public void onResponse(Uri request, Bitmap response) {
            adapter.setThumbnail(event.selfUri, response);
        }

        public void onError(Uri request, Exception exception) {
            // if video thumbnail doesn't fetch then use user avatar instead
            requestAvatarThumbnail(event);
        }

    }

    /**
     * Requests are shared per owner: while a profile or avatar request for a username is out,
     * later events only join its set, so each owner is fetched once at a time. Both maps are only
     * touched in callbacks delivered through the activity.
     */
    private void requestAvatarThumbnail(LiveEvent event) {
        String username = event.video.owner;
        AvatarThumbnailCallback avatarCallback = avatarCallbacks.get(username);
        if (avatarCallback != null) {
            // if the avatar request is already out then just add this event
            // to the callback's set
            avatarCallback.events.add(event);
        } else {
            UserProfileCallback userProfileCallback = userProfileCallbacks.get(username);
            if (userProfileCallback == null) {
                // make the user profile request with this callback
                userProfileCallback = new UserProfileCallback(username, event);
                userProfileCallbacks.put(username, userProfileCallback);
                gdataClient.requestUserProfile(GDataRequests.getUserProfileRequest(username),
                        new ActivityCallback<GDataRequest, UserProfile>(activity,
                                userProfileCallback));
            } else {
                // a user profile request has been made already so just add this
                // event to the set
                userProfileCallback.events.add(event);
            }
        }
    }

    /**
     * Upon successful request of a {@link UserProfile}, the avatar of that user
     * is requested for the entries keyed to that user.
     */
    private class UserProfileCallback implements Callback<GDataRequest, UserProfile> {

        public final String username;
        public final Set<LiveEvent> events;

        public UserProfileCallback(String username, LiveEvent event) {
            this.username = username;
            this.events = new HashSet<LiveEvent>();
            events.add(event);
        }

        public void onResponse(GDataRequest request, UserProfile response) {
            // A profile with no thumbnail is handled as a failure, dropping the thumbnail entries
            // of all waiting events.
            if (response.thumbnailUri == null) {
                onError(request, null);
            } else {
                // The same event set moves from the profile stage to the avatar stage, so events
                // that joined during the profile request also get the avatar.
                userProfileCallbacks.remove(username);
                AvatarThumbnailCallback callback = new AvatarThumbnailCallback(username, events);
                avatarCallbacks.put(username, callback);
                imageClient.requestAvatar(response.thumbnailUri,
                        new ActivityCallback<Uri, Bitmap>(activity, callback));
            }
        }

        public void onError(GDataRequest request, Exception exception) {
            userProfileCallbacks.remove(username);
            for (LiveEvent event : events) {
                adapter.removeThumbnailUri(event.selfUri);
            }
        }
    }

    /**
     * Upon successful request of an Avatar, all entries that point to that
     * avatar are set the thumbnail.
     */
    private class AvatarThumbnailCallback implements Callback<Uri, Bitmap> {

        private final String username;
        public final Set<LiveEvent> events;

        public AvatarThumbnailCallback(String username, Set<LiveEvent> events) {
            this.username = username;
            this.events = events;
        }

        public void onResponse(Uri request, Bitmap response) {
            // Removed before delivery, so a later event for this owner starts a new request rather
            // than joining a finished one.
            avatarCallbacks.remove(username);
            for (LiveEvent event : events) {
                adapter.setThumbnail(event.selfUri, response);
            }
        }

        public void onError(Uri request, Exception exception) {
            // On failure the thumbnail keys are dropped, so those rows fall back to the default
            // image.
            avatarCallbacks.remove(username);
            for (LiveEvent event : events) {
                adapter.removeThumbnailUri(event.selfUri);
            }
        }
    }

}
