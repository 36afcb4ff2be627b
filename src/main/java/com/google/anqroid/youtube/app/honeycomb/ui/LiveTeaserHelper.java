package com.google.anqroid.youtube.app.honeycomb.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Predicate;
import com.google.anqroid.youtube.core.utils.TimeUtil;

/**
 * A helper class for displaying a live video teaser. Requires a {@link #init} phase -- make sure
 * to call it _after_ setting an adapter on the listview.
 */
public final class LiveTeaserHelper {
  /**
   * Default selector; it accepts the first event that reports itself playable.
   */
  public static final Predicate<LiveEvent> DEFAULT_LIVE_EVENT_SELECTOR =
      new Predicate<LiveEvent>() {
        @Override
        public boolean apply(LiveEvent liveEvent) {
          return liveEvent.isPlayable();
        }
      };

  private final Activity activity;
  private final View liveTeaserView;
  private final LiveTeaserVideosPagedListView listView;
  private final GDataClient gdataClient;
  private final ImageClient imageClient;
  private final Navigation navigation;
  private final ImageView thumbnailView;
  private final TextView titleView;
  private final TextView infoView;
  private final Button liveButton;
  private final Callback<GDataRequest, Page<LiveEvent>> liveEventsCallback;
  private final Callback<Uri, Bitmap> thumbnailCallback;
  private final Callback<GDataRequest, UserProfile> userProfileCallback;
  private final Predicate<LiveEvent> selector;
  /**
   * Stays null until a live events response finds a match, and is cleared by a later init, so a
   * new response with no match hides the teaser.
   */
  private LiveEvent liveEvent;

  public LiveTeaserHelper(Activity activity, View liveTeaserView,
      LiveTeaserVideosPagedListView listView, GDataClient gdataClient, ImageClient imageClient,
      Navigation navigation) {
    this(activity, liveTeaserView, listView, gdataClient, imageClient,
        navigation, DEFAULT_LIVE_EVENT_SELECTOR);
  }

  public LiveTeaserHelper(Activity activity, View liveTeaserView,
      LiveTeaserVideosPagedListView listView, GDataClient gdataClient, ImageClient imageClient,
      Navigation navigation, Predicate<LiveEvent> selector) {
    // Every collaborator and the selector must be non-null; the constructor throws on null rather
    // than failing later in a callback.
    this.activity = Preconditions.checkNotNull(activity, "activity can't be null");
    this.liveTeaserView = Preconditions.checkNotNull(liveTeaserView, "liveTeaserView can't be null");
    this.listView = Preconditions.checkNotNull(listView, "listView can't be null");
    this.gdataClient = Preconditions.checkNotNull(gdataClient, "gdataClient can't be null");
    this.imageClient = Preconditions.checkNotNull(imageClient, "imageClient can't be null");
    this.navigation = Preconditions.checkNotNull(navigation, "navigation can't be null");

    // The teaser layout must provide these ids with these view types, or the casts and calls below
    // fail at construction.
    thumbnailView = (ImageView) liveTeaserView.findViewById(R.id.thumbnail);
    titleView = (TextView) liveTeaserView.findViewById(R.id.titles);
    infoView = (TextView) liveTeaserView.findViewById(R.id.live_teaser_info_text);
    liveButton = (Button) liveTeaserView.findViewById(R.id.live_teaser_watch_button);
    // Label of the watch button.
    liveButton.setText(Html.fromHtml(activity.getString(R.string.live_teaser_button)));

    InternalOnClickListener onClickListener = new InternalOnClickListener();
    liveTeaserView.setOnClickListener(onClickListener);
    liveButton.setOnClickListener(onClickListener);

    // Responses are wrapped in ActivityCallback so they are delivered against the owning activity.
    liveEventsCallback = new ActivityCallback<GDataRequest, Page<LiveEvent>>(
        activity, new LiveEventsCallback());
    // Thumbnail failures on the video image fall back to the owner's avatar.
    thumbnailCallback = new ActivityCallback<Uri, Bitmap>(
        activity, new ThumbnailCallback(true));
    userProfileCallback = new ActivityCallback<GDataRequest, UserProfile>(
        activity, new UserProfileCallback());

    this.selector = Preconditions.checkNotNull(selector, "selector can't be null");
  }

  /**
   * Kicks-off the loading of the live event video feed. Once it completes, it will either add the
   * LiveTeaserView to the current ListView, or hide it.
   * <p>
   * Calling it again will trigger a reset of the ListView component before triggering another
   * GDataRequests. When the new request completes, the ListView component will be updated
   * accordingly (this is still subject to the progress of the currently running requests)
   * <p>
   * Make sure you only call this once the list view adapter has been set in the list view component!
   */
  public void init(GDataRequest request) {
    // Resetting first removes the header and clears both ready flags, so the list waits for this
    // request before showing items again.
    listView.reset();
    liveEvent = null;
    gdataClient.requestLiveEvents(request, liveEventsCallback);
  }

  /**
   * Requires liveEvent to be set; it is only called after a matching event was chosen.
   */
  private void requestUserProfile() {
    gdataClient.requestUserProfile(GDataRequests.getUserProfileRequest(liveEvent.video.owner),
        userProfileCallback);
  }

  private class InternalOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // A tap on the teaser opens the selected video; a tap on the button goes to the live
      // section. liveEvent is non-null here because the teaser is only added as a header once an
      // event was chosen.
      if (v == liveTeaserView) {
        navigation.toWatch(liveEvent.video.id, false);
      } else if (v == liveButton) {
        navigation.toLive();
      }
    }
  }

  private class UserProfileCallback implements Callback<GDataRequest, UserProfile> {
    /**
     * Avatar failures must not request the profile again, which would loop between the two
     * callbacks.
     */
    private final Callback<Uri, Bitmap> avatarCallback =
        new ActivityCallback<Uri, Bitmap>(activity, new ThumbnailCallback(false));

    public UserProfileCallback() {}

    @Override
    public void onResponse(GDataRequest request, UserProfile userProfile) {
      // A profile without a thumbnail leaves the teaser image unchanged.
      if (userProfile.thumbnailUri != null) {
        imageClient.requestAvatar(userProfile.thumbnailUri, avatarCallback);
      }
    }

    /**
     * A profile failure leaves the thumbnail as is and does not hide the teaser.
     */
    @Override
    public void onError(GDataRequest request, Exception exception) {
      // Silently ignore.
    }
  }

  private class ThumbnailCallback implements Callback<Uri, Bitmap> {
    public final boolean requestAvatarOnError;

    public ThumbnailCallback(boolean requestAvatarOnError) {
      this.requestAvatarOnError = requestAvatarOnError;
    }

    @Override
    public void onResponse(Uri thumbnailUri, Bitmap thumbnail) {
      thumbnailView.setImageBitmap(thumbnail);
    }

    @Override
    public void onError(Uri request, Exception exception) {
      // Only the video thumbnail request falls back; the avatar request has this flag off.
      if (requestAvatarOnError) {
        // Fallback on avatar.
        requestUserProfile();
      }
    }
  }

  private class LiveEventsCallback implements Callback<GDataRequest, Page<LiveEvent>> {
    @Override
    public void onResponse(GDataRequest request, Page<LiveEvent> liveEvents) {
      // Only select the first live event accepted by the selector.
      for (LiveEvent currentLiveEvent : liveEvents.entries) {
        // Only the first accepted entry is used; later entries are never examined. An empty page
        // leaves liveEvent null, as init set it.
        if (selector == null || selector.apply(currentLiveEvent)) {
          liveEvent = currentLiveEvent;
          break;
        }
      }

      // If no event was chosen, the header is removed but the list is still allowed to show.
      if (liveEvent != null) {
        Video video = liveEvent.video;
        listView.showLiveTeaser();
        titleView.setText(video.title);
        infoView.setText(TimeUtil.getLiveEventStatusText(liveTeaserView.getContext(), liveEvent));

        // The high-quality thumbnail is preferred; the plain one is the fallback, and the owner's
        // avatar is used when both are missing.
        Uri thumbnailUri;
        if (video.hqThumbnailUri != null) {
          thumbnailUri = video.hqThumbnailUri;
        } else {
          thumbnailUri = video.thumbnailUri;
        }

        if (thumbnailUri == null) {
          // Fetch user avatar instead.
          requestUserProfile();
        } else {
          imageClient.requestHqThumbnail(thumbnailUri, thumbnailCallback);
        }
      } else {
        listView.hideLiveTeaser();
      }
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      // On failure the teaser is hidden, which still marks it ready so the video list is not held
      // back.
      listView.hideLiveTeaser();
    }
  }
}
