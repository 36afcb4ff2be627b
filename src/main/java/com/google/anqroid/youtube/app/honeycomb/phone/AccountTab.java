/*
 * Shows the signed-in user's account page inside a tabbed activity: a channel header plus four
 * stack buttons for uploads, favorites, playlists and subscriptions. onCreate takes the clients
 * and requesters from the application and wires the buttons. onStart asks the UserAuthorizer to
 * authenticate, and it answers through one of the three Authenticatee methods. On success the
 * header is set up and one feed request per button is sent, after which the Listener hears of the
 * sign-in. The logout menu item signs out, notifies the Listener and puts the buttons back to
 * their default icons.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.ui.ChannelHeaderHelper;
import com.google.anqroid.youtube.app.ui.StackButton;
import com.google.anqroid.youtube.app.ui.StackButtonVideosCallback;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Tab wrapping the My Account UI.
 *
 */
public class AccountTab extends Tab implements View.OnClickListener, UserAuthorizer.Authenticatee {

  /**
   * Interface used for callbacks for login/logout
   */
  public interface Listener {
    /**
     * Called when a user logs in
     */
    void onSignIn();

    /**
     * Called when a user logs out
     */
    void onSignOut();
  }

  private ChannelHeaderHelper channelHeader;
  private GDataClient gdataClient;
  private ImageClient imageClient;
  private StackButton uploadsButton;
  private StackButton favoritesButton;
  private StackButton playlistsButton;
  private StackButton subscriptionsButton;
  private Requester<GDataRequest, UserProfile> myProfileRequester;
  private Requester<Uri, Bitmap> avatarRequester;
  private UserAuthorizer userAuthorizer;
  /**
   * Set once in the constructor through checkNotNull, so onAuthenticated and the logout path call
   * it without further checks.
   */
  private final Listener listener;

  public AccountTab(TabbedActivity activity, Listener listener) {
    super(activity);
    this.listener = Preconditions.checkNotNull(listener);
  }

  @Override
  protected void onCreate() {
    // Every client and requester comes from the application object, so the activity's application
    // must be a YouTubeApplication or this cast throws ClassCastException.
    YouTubeApplication app = (YouTubeApplication) activity.getApplication();
    userAuthorizer = app.getUserAuthorizer();
    gdataClient = app.getGDataClient();
    imageClient = app.getImageClient();
    Requesters requesters = app.getRequesters();
    myProfileRequester = requesters.getMyProfileRequester();
    avatarRequester = requesters.getAvatarRequester();

    // All four buttons share this tab as click listener; onClick tells them apart by reference.
    uploadsButton = (StackButton) view.findViewById(R.id.my_account_uploads_button);
    uploadsButton.setText(activity.getString(R.string.my_uploads));
    uploadsButton.setOnClickListener(this);
    favoritesButton = (StackButton) view.findViewById(R.id.my_account_favorites_button);
    favoritesButton.setText(activity.getString(R.string.my_favorites));
    favoritesButton.setOnClickListener(this);
    playlistsButton = (StackButton) view.findViewById(R.id.my_account_playlists_button);
    playlistsButton.setText(activity.getString(R.string.my_playlists));
    playlistsButton.setOnClickListener(this);
    subscriptionsButton = (StackButton) view.findViewById(R.id.my_account_subscriptions_button);
    subscriptionsButton.setText(activity.getString(R.string.my_subscriptions));
    subscriptionsButton.setOnClickListener(this);

    channelHeader = new ChannelHeaderHelper(activity, myProfileRequester, avatarRequester,
        R.string.light_values_font_color);
    reset();
  }

  /**
   * Restores the header and puts back the default icon on each button; called from onCreate,
   * before any feed answers, and again on logout.
   */
  public void reset() {
    channelHeader.reset();
    uploadsButton.setThumbnail(R.drawable.icon_myuploads);
    favoritesButton.setThumbnail(R.drawable.icon_favorite);
    playlistsButton.setThumbnail(R.drawable.icon_playlist);
    subscriptionsButton.setThumbnail(R.drawable.icon_subscription);
  }

  @Override
  protected void onStart() {
    // Runs on every start, so returning to the tab authenticates again and, on success, sends
    // every feed request again.
    userAuthorizer.authenticate(activity, this);
  }

  @Override
  protected void onCreateOptionsMenu(Menu menu) {
    activity.getMenuInflater().inflate(R.menu.my_account_menu, menu);
  }

  @Override
  protected boolean onOptionsItemSelected(MenuItem item) {
    // Only the logout item is handled; any other item returns false so it can be handled
    // elsewhere.
    boolean handled = false;
    if (item.getItemId() == R.id.my_account_logout) {
      activity.getAnalytics().trackEvent("Logout");

      userAuthorizer.signOut();
      listener.onSignOut();
      reset();
      stop();
      handled = true;
    }
    return handled;
  }

  @Override
  public void onAuthenticated(UserAuth auth) {
    // The four requests below are all sent at once with the same auth, and each callback writes
    // only to its own button, so they may finish in any order.
    channelHeader.init(auth);

    gdataClient.requestMyUploads(GDataRequests.getMyUploadsRequest(auth, 1),
        new StackButtonVideosCallback(activity, imageClient, uploadsButton));

    gdataClient.requestMyFavorites(GDataRequests.getMyFavoritesRequest(auth, 1),
        new StackButtonVideosCallback(activity, imageClient, favoritesButton));

    // Playlists take two steps: this request lists the playlists, and PlaylistsCallback then asks
    // for the videos of the first one.
    gdataClient.requestMyPlaylists(GDataRequests.getMyPlaylistsRequest(auth, 1),
        new PlaylistsCallback());

    gdataClient.requestMySubscriptionUpdates(GDataRequests.getMySubscriptionUpdatesRequest(auth,
        1), new StackButtonVideosCallback(activity, imageClient, subscriptionsButton));

    // onSignIn fires right after the requests are sent, before any of them has answered.
    listener.onSignIn();
  }

  @Override
  public void onNotAuthenticated() {
    // Without a signed-in user the tab just stops and no feed request is made.
    stop();
  }

  @Override
  public void onAuthenticationError(Exception error) {
    ErrorHelper.showToast(activity, error);
    stop();
  }

  private class PlaylistsCallback implements
      Callback<GDataRequest, Page<Playlist>> {
    /**
     * A failed playlist request is ignored, leaving the playlists button with the default icon set
     * by reset.
     */
    public void onError(GDataRequest request, Exception exception) {
      // do nothing
    }

    public void onResponse(GDataRequest request,
        Page<Playlist> response) {
      // An account with no playlists sends no second request, so the button keeps its default
      // icon; otherwise only entries.get(0) is used, and the auth carried on the first request is
      // reused.
      if (!response.entries.isEmpty()) {
        GDataRequest playlistsRequest = GDataRequests.getMyPlaylistVideosRequest(
            response.entries.get(0).contentUri, request.userAuth);
        gdataClient.requestMyPlaylistVideos(playlistsRequest, new StackButtonVideosCallback(
            activity, imageClient, playlistsButton));
      }
    }
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      // Only the sign-in dialog id is built here, by the authorizer; any other id returns null.
      case UserAuthorizer.DIALOG_SIGN_IN:
        dialog = userAuthorizer.onCreateDialog(activity);
        break;
    }
    return dialog;
  }

  /**
   * Compares by identity against the four button fields; clicks from any other view do nothing.
   */
  public void onClick(View v) {
    if (v == uploadsButton) {
      activity.getNavigation().toMyUploads();
    } else if (v == favoritesButton) {
      activity.getNavigation().toMyFavorites();
    } else if (v == playlistsButton) {
      activity.getNavigation().toMyPlaylists();
    } else if (v == subscriptionsButton) {
      activity.getNavigation().toMySubscriptions();
    }
  }
}
