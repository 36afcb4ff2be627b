package com.google.anqroid.youtube.app.ui;

import static com.google.anqroid.youtube.core.utils.Preconditions.checkNotEmpty;
import static com.google.anqroid.youtube.core.utils.Preconditions.checkNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.UserProfile;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class ChannelHeaderHelper implements Callback<GDataRequest, UserProfile> {
  private final Activity activity;
  private final Requester<Uri, Bitmap> avatarRequester;
  private final Requester<GDataRequest, UserProfile> userProfileRequester;
  private final ThumbnailCallback thumbnailCallback;

  private final ImageView avatar;
  private final TextView title;
  private final TextView channelViews;
  private final TextView uploaded;
  private final TextView subscribers;

  /**
   * The string resource id of the color name to use when showing values on some of the texts:
   * videos uploaded, channel views and subscription count.
   */
  private final int valuesFontColorNameRes;

  /**
   * Constructor for the channel_header_view. By default it uses the dark
   * values font color name.
   */
  public ChannelHeaderHelper(Activity activity, Requester<GDataRequest, UserProfile> userProfileRequester,
      Requester<Uri, Bitmap> avatarRequester) {
    // Looks up the views in the whole activity content.
    this(activity, activity.findViewById(android.R.id.content), userProfileRequester, avatarRequester,
        R.string.dark_values_font_color);
  }

  /**
   * Constructor for the channel_header_view.
   *
   * @param valuesFontColorNameRes string resource id of the color name used for the values
   */
  public ChannelHeaderHelper(Activity activity, Requester<GDataRequest, UserProfile> userProfileRequester,
      Requester<Uri, Bitmap> thumbnailRequester, int valuesFontColorNameRes) {
    this(activity, activity.findViewById(android.R.id.content), userProfileRequester, thumbnailRequester,
        valuesFontColorNameRes);
  }

  /**
   * Constructor for a channel header inside the given view, using the dark
   * values font color name.
   */
  public ChannelHeaderHelper(Activity activity, View view,
      Requester<GDataRequest, UserProfile> userProfileRequester,
      Requester<Uri, Bitmap> avatarRequester) {
    this(activity, view, userProfileRequester, avatarRequester, R.string.dark_values_font_color);
  }
  
  /**
   * Constructor for when the channel header is not inflated within the main
   * layout of the view. For example it can be another layout that then is
   * inflated and used as header in a List. In this case the second parameter,
   * view, should be the inflated view.
   *
   * @param view the view containing children views like R.id.avatar and
   *         R.id.title.
   * @param valuesFontColorNameRes string resource id of the color name used for the values
   */
  public ChannelHeaderHelper(Activity activity, View view,
      Requester<GDataRequest, UserProfile> userProfileRequester,
      Requester<Uri, Bitmap> avatarRequester, int valuesFontColorNameRes) {
    this.activity = checkNotNull(activity);
    this.avatarRequester = checkNotNull(avatarRequester);
    this.userProfileRequester = checkNotNull(userProfileRequester);
    this.thumbnailCallback = new ThumbnailCallback();

    // Any of these may be null when the layout lacks the id; title and subscribers are checked
    // before use, but avatar, channelViews and uploaded must be present.
    avatar = (ImageView) view.findViewById(R.id.avatar);
    title = (TextView) view.findViewById(R.id.title);
    channelViews = (TextView) view.findViewById(R.id.channelViews);
    uploaded = (TextView) view.findViewById(R.id.uploaded);
    subscribers = (TextView) view.findViewById(R.id.subscribers);
    this.valuesFontColorNameRes = valuesFontColorNameRes;
  }

  /**
   * Initializes the channel header with the given username.
   *
   * @param username the user name of the channel we are requesting information
   *        about.
   */
  public void init(String username) {
    // Rejects an empty username before the title is set or a request goes out.
    checkNotEmpty(username);
    // The title view is optional in the layout.
    if (this.title != null) {
      this.title.setText(username);
    }
    // ActivityCallback routes the answer through the activity, which this class relies on since
    // the callbacks update views.
    userProfileRequester.request(GDataRequests.getUserProfileRequest(username),
        new ActivityCallback<GDataRequest, UserProfile>(activity, this));
  }

  /**
   * Initializes the channel header with the credentials of the current user.
   */
  public void init(UserAuth userAuth) {
    checkNotNull(userAuth);
    userProfileRequester.request(GDataRequests.getMyProfileRequest(userAuth),
        new ActivityCallback<GDataRequest, UserProfile>(activity, this));
  }

  private void setMissingAvatar() {
    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_btn_unknown);
    avatar.setImageBitmap(bitmap);
  }

  public void onResponse(GDataRequest request, UserProfile response) {
    if (this.title != null) {
      this.title.setText(response.username);
    }
    // Color name passed as a format argument so the HTML strings can color the numbers; both the
    // resource strings and Html.fromHtml depend on it.
    String valuesFontColor = activity.getString(valuesFontColorNameRes);
    channelViews.setText(Html.fromHtml(activity.getString(R.string.profile_channel_views_with_number,
        response.channelViewsCount, valuesFontColor)));
    uploaded.setText(Html.fromHtml(activity.getString(R.string.profile_uploaded_with_number,
        response.uploadedCount, valuesFontColor)));
    if (subscribers != null) {
      subscribers.setText(Html.fromHtml(activity.getString(R.string.profile_subscribers_with_number,
          response.subscribersCount, valuesFontColor)));
    }
    // The avatar is fetched only after the profile gives its thumbnail URI.
    avatarRequester.request(response.thumbnailUri, new ActivityCallback<Uri, Bitmap>(activity,
        thumbnailCallback));
  }

  public void onError(GDataRequest request, Exception exception) {
    L.e("Error retrieving user profile", exception);
    // A 403 gets a dedicated message and keeps the current avatar; every other error shows a
    // generic toast and the placeholder.
    if (exception instanceof HttpResponseException
        && ((HttpResponseException) exception).getStatusCode() == HttpStatus.SC_FORBIDDEN) {
      ErrorHelper.showToast(activity, R.string.need_app_to_see_message);
    } else {
      ErrorHelper.showToast(activity, exception);
      setMissingAvatar();
    }
  }

  /**
   * Resets to the placeholder texts and the missing avatar; it doesn't cancel requests in flight,
   * which can still fill the views later.
   */
  public void reset() {
    if (this.title != null) {
      this.title.setText(null);
    }
    channelViews.setText(activity.getString(R.string.profile_channel_views_missing));
    uploaded.setText(activity.getString(R.string.profile_uploaded_missing));
    if (subscribers != null) {
      subscribers.setText(activity.getString(R.string.profile_subscribers_missing));
    }
    setMissingAvatar();
  }

  private class ThumbnailCallback implements Callback<Uri, Bitmap> {
    /**
     * Sets the bitmap directly; the caller wraps this callback in ActivityCallback.
     */
    public void onResponse(Uri request, Bitmap response) {
      avatar.setImageBitmap(response);
    }

    public void onError(Uri request, Exception exception) {
      L.e("Error retrieving user thumbnail", exception);
      setMissingAvatar();
    }
  }
}
