/*
 * Fills a video's info panel with its title, publish date, counts, owner, description, category
 * and tags, and starts asynchronous loads for the owner's avatar, a branding banner and the +1
 * button state. reset(Video) must run before onBranding, updateLikeDislikeCounts and the
 * authentication callbacks, since all of them read the stored video without a null check. A status
 * helper swaps between loading or error messages and the info layout: showLoading and showError
 * hide the layout, and reset shows it again. Several views are looked up by id or tag and
 * null-checked, so the same code serves layouts that lack them. Results of network requests come
 * back through ActivityCallback wrappers tied to the activity.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.Branding;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.player.Director;
import com.google.anqroid.youtube.core.ui.StatusHelper;
import com.google.anqroid.youtube.core.utils.ExternalIntents;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Util;
import com.google.anqroid.youtube.plus1.PlusOneButton;
import com.google.anqroid.youtube.plus1.PlusOneClient;

/**
 * Registered as the Authenticatee in reset, where its three callbacks decide whether the +1 button
 * is shown.
 */
public class WatchInfoHelper implements View.OnClickListener, UserAuthorizer.Authenticatee {

  private final Activity activity;
  private final Navigation navigation;
  private final StatusHelper status;
  private final View layout;
  private final ImageView brandingImage;
  private final Requester<Uri, Bitmap> brandingBannerRequester;
  private final TextView title;
  private final TextView titleExtended;
  private final ImageView channelAvatarImage;
  private final Requester<Uri, Bitmap> avatarRequester;
  private final Requester<GDataRequest, UserProfile> userProfileRequester;
  private final UserProfileCallback userProfileCallback;
  private final ThumbnailCallback thumbnailCallback;
  private final View toChannel;
  private final TextView channel;

  private final PlusOneClient plusOneClient;
  private final PlusOneButton plusOneButton;
  private final TextView description;
  private final TextView dateAdded;
  private final TextView category;
  private final TextView tags;
  private final UserAuthorizer userAuthorizer;
  /**
   * Set only by reset; onClick checks it for null, while onBranding, updateLikeDislikeCounts and
   * the +1 path assume reset already ran.
   */
  private Video video;
  private final Analytics analytics;
  private final Director director;
  private final TextView viewLikeDislikeCounts;

  private final ImageButton like;
  private final ImageButton dislike;
  /**
   * Optional; until it is set, like and dislike clicks do nothing.
   */
  private VideoActionsHelper videoActionsHelper;

  public WatchInfoHelper(Activity activity, View watchView, Analytics analytics,
      Navigation navigation, Director director, Requesters requesters,
      StatusHelper.OnRetryListener onRetryListener, UserAuthorizer userAuthorizer,
      PlusOneClient plusOneClient) {
    this.activity = activity;
    this.analytics = analytics;
    this.navigation = navigation;
    this.director = director;
    this.userAuthorizer = userAuthorizer;
    this.brandingBannerRequester = requesters.getBrandingBannerRequester();
    this.userProfileRequester = requesters.getUserProfileRequester();
    this.avatarRequester = requesters.getAvatarRequester();
    this.userProfileCallback = new UserProfileCallback();
    this.thumbnailCallback = new ThumbnailCallback();

    // The retry listener is handed to the status view, so retrying a failed load is handled by the
    // caller, not here.
    status = StatusHelper.createFromParent(activity,
        watchView.findViewById(R.id.status), onRetryListener);
    status.init();

    layout = watchView.findViewById(R.id.info_layout);
    brandingImage = (ImageView) layout.findViewById(R.id.branding_image);

    title = findTextViewById(R.id.watch_title);
    // Looked up by tag rather than id and may be absent, hence the null check in reset.
    titleExtended = (TextView) layout.findViewWithTag("title_extended");

    channelAvatarImage = (ImageView) layout.findViewById(R.id.channel_avatar);
    toChannel = layout.findViewById(R.id.to_channel);
    toChannel.setOnClickListener(this);
    channel = findTextViewById(R.id.watch_by_user);

    this.plusOneClient = plusOneClient;
    plusOneButton = (PlusOneButton) layout.findViewById(R.id.plus_one_button);
    // When the layout has no +1 button, reset never calls peek, so showOrHidePlusOneButton never
    // runs against a null button.
    if (plusOneButton != null) {
      plusOneButton.init(activity, plusOneClient);
    }

    description = findTextViewById(R.id.video_desc);
    dateAdded = findTextViewById(R.id.watch_date_added);
    category = findTextViewById(R.id.watch_category);
    tags = findTextViewById(R.id.watch_tags);
    viewLikeDislikeCounts = findTextViewById(R.id.watch_stats);

    // Like and dislike buttons are optional; onClick compares against these fields, so a missing
    // button simply never matches.
    like = (ImageButton) layout.findViewWithTag("like_button");
    if (like != null) {
      like.setOnClickListener(this);
    }
    dislike = (ImageButton) layout.findViewWithTag("dislike_button");
    if (dislike != null) {
      dislike.setOnClickListener(this);
    }
  }

  public void setVideoActionHelper(VideoActionsHelper videoActionHelper) {
    this.videoActionsHelper = videoActionHelper;
  }


  public void showLoading() {
    layout.setVisibility(View.GONE);
    status.setMessage(R.string.status_loading, true);
  }

  public void showError(String message) {
    layout.setVisibility(View.GONE);
    status.setErrorMessage(message, true);
  }

  /**
   * The branding banner is hidden on every reset and reappears only when onBranding's image
   * request succeeds for the new video.
   */
  public void reset(Video video) {
    this.video = Preconditions.checkNotNull(video, "video can't be null");
    brandingImage.setVisibility(View.GONE);
    title.setText(video.title);
    if (titleExtended != null) {
      titleExtended.setText(video.title);
    }
    if (video.publishedDate != null) {
      dateAdded.setText(DateFormat.getLongDateFormat(activity).format(video.publishedDate));
      dateAdded.setVisibility(View.VISIBLE);
    } else {
      dateAdded.setVisibility(View.GONE);
    }
    setCounts(video.viewCount, video.likesCount, video.dislikesCount);
    channel.setText(" " + video.owner);

    if (plusOneButton != null) {
      // We don't know whether the user is opted in
      // We'll check once we authenticate the user
      userAuthorizer.peek(this);
    }

    description.setText(video.description);
    category.setText(video.categoryLabel);
    tags.setText(video.tags);
    layout.setVisibility(View.VISIBLE);
    status.hide();
    // Starts a two-step chain: profile request, then avatar bitmap from the profile's thumbnail
    // URI; it is skipped when the layout has no avatar view.
    if (channelAvatarImage != null) {
      userProfileRequester.request(GDataRequests.getUserProfileRequest(
          video.owner), new ActivityCallback<GDataRequest, UserProfile>(
          activity, userProfileCallback));
    }
  }

  @Override
  public void onNotAuthenticated() {
    // Assume user hasn't opted in
    showOrHidePlusOneButton(null);
  }

  @Override
  public void onAuthenticationError(Exception ex) {
    // Treated like a signed-out user: null is passed, so the button is shown only if the client
    // allows +1 for a null user.
    showOrHidePlusOneButton(null);
  }

  @Override
  public void onAuthenticated(UserAuth auth) {
    showOrHidePlusOneButton(auth.account);
  }

  private void showOrHidePlusOneButton(String user) {
    if (Util.isNetworkAvailable(activity) && plusOneClient.canUserPlusOne(user)) {
      L.d("Current user has opted in +1 and there is network. Show +1 button.");
      showPlusOneButton();
      plusOneButton.setUri(Uri.parse("http://www.youtube.com/watch?v=" + video.id));
    } else {
      L.d("Don't know if current user has opted in +1 or " +
          "there is no network. Hide +1 button.");
      hidePlusOneButton();
    }
  }
  
  protected void hidePlusOneButton() {
    plusOneButton.setVisibility(View.GONE);
  }
  
  protected void showPlusOneButton() {
    plusOneButton.setVisibility(View.VISIBLE);
  }
  
  /**
   * Player branding depends only on the owner name, so it can be shown even when branding is null;
   * the banner needs both branding and its banner URI.
   */
  public void onBranding(final Branding branding) {
    if (Util.isVevoChannel(video.owner)) {
      director.showPlayerBranding();
    }

    if ((branding != null) && (branding.bannerUri != null)) {
      brandingBannerRequester.request(branding.bannerUri,
          new ActivityCallback<Uri, Bitmap>(activity, new Callback<Uri, Bitmap>() {

      @Override
      public void onResponse(Uri request, Bitmap bitmap) {
        brandingImage.setVisibility(View.VISIBLE);
        brandingImage.setImageBitmap(bitmap);
        // The click listener is installed only after the bitmap arrives, so a hidden or failed
        // banner never navigates.
        brandingImage.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            ExternalIntents.viewUri(activity, branding.bannerTargetUri);
          }
        });
      }

      @Override
      public void onError(Uri request, Exception ex) {
        L.e("Couldn't retrieve branding image from [uri=" + request + "]", ex);
      }
    }));
    }
  }

  @Override
  public void onClick(View v) {
    // A channel click before the first reset is ignored because there is no owner yet.
    if ((v == toChannel) && (video != null)) {
      analytics.trackEvent("WatchChannel");
      navigation.toChannel(video.owner);
    } else if ((v == like) && (videoActionsHelper != null)) {
      videoActionsHelper.onLike();
    } else if ((v == dislike) && (videoActionsHelper != null)) {
      videoActionsHelper.onDislike();
    }
  }

  private void setCounts(int viewCount, int likesCount, int dislikesCount) {
    if (viewLikeDislikeCounts != null) {
      viewLikeDislikeCounts.setText(
          activity.getString(R.string.watch_counts_format, viewCount, likesCount, dislikesCount));
    }
  }

  /**
   * Adds one vote to the counts stored on the video without changing the video, so repeated calls
   * do not accumulate: 10 likes and 2 dislikes with isLike true show 11 and 2, and a second call
   * still shows 11.
   */
  public void updateLikeDislikeCounts(boolean isLike) {
    int viewCount = video.viewCount;
    int likesCount = video.likesCount + (isLike ? 1 : 0);
    int dislikesCount = video.dislikesCount + (isLike ? 0 : 1);
    setCounts(viewCount, likesCount, dislikesCount);
  }

  /**
   * A profile without a thumbnail URI leaves the avatar view unchanged; only a failed profile
   * request falls back to the missing-avatar image.
   */
  private class UserProfileCallback implements Callback<GDataRequest, UserProfile> {
    @Override
    public void onResponse(GDataRequest request, UserProfile userProfile) {
      if (userProfile.thumbnailUri != null) {
        avatarRequester.request(userProfile.thumbnailUri, new ActivityCallback<Uri, Bitmap>(
            activity, thumbnailCallback));
      }
    }

    @Override
    public void onError(GDataRequest request, Exception ex) {
      L.e("Error retrieving user profile", ex);
      setMissingAvatar();
    }
  }

  private class ThumbnailCallback implements Callback<Uri, Bitmap> {
    @Override
    public void onResponse(Uri request, Bitmap bitmap) {
      channelAvatarImage.setImageBitmap(bitmap);
    }

    @Override
    public void onError(Uri request, Exception ex) {
      L.e("Error retrieving user thumbnail", ex);
      setMissingAvatar();
    }
  }

  /**
   * Decodes the fallback drawable again on each failure.
   */
  private void setMissingAvatar() {
    channelAvatarImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
        R.drawable.mini_missing_avatar_large));
  }

  /**
   * Searches only the info layout, not the whole watch view, and returns null when the id is
   * absent.
   */
  private TextView findTextViewById(int id) {
    return (TextView) layout.findViewById(id);
  }
}
