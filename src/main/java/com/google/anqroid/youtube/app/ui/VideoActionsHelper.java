/*
 * Carries out the watch-page actions on one current video: like, dislike, share, copy link, flag,
 * favorite toggle and save to playlist. Actions that need an account wrap their work in a
 * DefaultAuthenticatee subclass handed to userAuthorizer.authenticate. Once signed in, each one
 * builds a GDataRequest, sends it through one of the requesters and receives the result itself
 * through an ActivityCallback. Most action objects capture the current video when created, and on
 * a result they touch shared UI state only if that video is still the one set by reset. The
 * hosting activity routes onCreateDialog here and calls reset when the shown video changes.
 */
package com.google.anqroid.youtube.app.ui;

import static com.google.anqroid.youtube.core.utils.Preconditions.checkNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubePlatformUtil;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.core.utils.ExternalIntents;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class VideoActionsHelper {

  protected final Activity activity;

  /**
   * Both stay null until setLikeDislikeViews runs; reset and RateVideoAction check likeButton
   * alone and then also touch dislikeButton, relying on the two being set together.
   */
  private View likeButton;
  private View dislikeButton;
  /**
   * Null-checked in setUnfavoriteUri and setFavoriteIcon, which leave the view untouched while it
   * is null.
   */
  private TextView favoriteTextView;
  private ImageView favoriteImageView;

  private final Requester<GDataRequest, Void> rateRequester;
  private final Requester<GDataRequest, Video> addToFavoritesRequester;
  private final Requester<GDataRequest, Void> removeFromFavoritesRequester;
  private final Requester<GDataRequest, Page<Playlist>> myPlaylistsRequester;
  private final Requester<GDataRequest, Void> addToPlaylistRequester;
  private final Requester<GDataRequest, Playlist> createPlaylistRequester;
  private final UserAuthorizer userAuthorizer;
  private final YouTubePlatformUtil youTubePlatformUtil;

  /**
   * Null after reset(). Action objects copy it when created and compare their copy to this field
   * by reference to tell whether another video is shown by the time a result arrives.
   */
  private Video video;
  private Analytics analytics;
  /**
   * Set by onFavorite before authentication starts and cleared by the favorite actions on
   * response, error, refused sign-in or sign-in error; isFavoriteRequestPending exposes it.
   */
  private boolean favoriteRequestPending;
  /**
   * A single shared instance: it keeps the last fetched playlist titles and list, which
   * onCreateDialog and the chooser's click handler both read.
   */
  private final PlaylistsRetriever playlistsRetriever;
  private final CreatePlaylistHelper createPlaylistHelper;

  private final WatchInfoHelper watchInfoHelper;

  // null if not currently a favorite
  private Uri unfavoriteUri;

  public VideoActionsHelper(Activity activity, Requesters requesters,
      UserAuthorizer userAuthorizer, Analytics analytics, WatchInfoHelper watchInfoHelper,
      YouTubePlatformUtil youTubePlatformUtil) {
    this.activity = checkNotNull(activity);
    this.analytics = checkNotNull(analytics);
    this.userAuthorizer = checkNotNull(userAuthorizer);
    this.watchInfoHelper = checkNotNull(watchInfoHelper);
    this.youTubePlatformUtil = checkNotNull(youTubePlatformUtil);

    rateRequester = requesters.getRateRequester();
    addToFavoritesRequester = requesters.getAddToFavoritesRequester();
    removeFromFavoritesRequester = requesters.getRemoveFromFavoritesRequester();
    myPlaylistsRequester = requesters.getMyPlaylistsRequester();
    addToPlaylistRequester = requesters.getAddToPlaylistRequester();
    createPlaylistRequester = requesters.getCreatePlaylistRequester();
    playlistsRetriever = new PlaylistsRetriever();
    createPlaylistHelper = new CreatePlaylistHelper(activity, userAuthorizer,
        createPlaylistRequester);

    unfavoriteUri = null;
  }

  /**
   * Sets the like and dislike views for the like/dislike actions.
   */
  public void setLikeDislikeViews(View likeButton, View dislikeButton) {
    this.likeButton = checkNotNull(likeButton);
    this.dislikeButton = checkNotNull(dislikeButton);
  }

  /**
   * Resets internal state for a new video.
   */
  public void reset(Video video, Uri unfavoriteUri) {
    // Actions still in flight compare their captured video with this field, so after a reset their
    // results no longer change the buttons, favorite label or counts.
    this.video = video;
    // Goes through setUnfavoriteUri so the favorite label and icon follow the new state; a null
    // URI shows the plain favorite text and the off icon.
    setUnfavoriteUri(unfavoriteUri);

    // Un-select the like/dislike views
    if (likeButton != null) {
      setViewSelectedState(likeButton, false);
      setViewSelectedState(dislikeButton, false);
    }
  }

  public void reset() {
    reset(null, null);
  }

  public void onLike() {
    analytics.trackEvent("Like");
    // The rating is sent only after userAuthorizer reports an account; the RateVideoAction
    // captures the current video now, not when sign-in finishes.
    userAuthorizer.authenticate(activity, new RateVideoAction(true));
  }

  public void onDislike() {
    analytics.trackEvent("Dislike");
    userAuthorizer.authenticate(activity, new RateVideoAction(false));
  }

  public void onShare() {
    analytics.trackEvent("Share");
    ExternalIntents.shareVideo(activity, video);
  }

  public void onCopyUrl() {
    analytics.trackEvent("CopyURL");
    // Needs a current video set by reset(video, uri), since it reads video.watchUri; the toast
    // confirms the copy.
    youTubePlatformUtil.copyToClipboard(activity, video.watchUri.toString());
    showToast(R.string.url_copied);
  }

  public void onFlag() {
    analytics.trackEvent("Flag");
    ExternalIntents.flagVideo(activity, video);
  }

  public void onFavorite() {
    // Marked before authentication so the flag also covers the sign-in step; whichever favorite
    // action runs clears it again.
    favoriteRequestPending = true;
    // A null unfavoriteUri means the video is not a favorite, so the tap adds it; otherwise the
    // stored URI is used to remove it.
    if (unfavoriteUri == null) {
      analytics.trackEvent("Favorite");
      userAuthorizer.authenticate(activity, new AddToFavoritesVideoAction());
    } else {
      analytics.trackEvent("Unfavorite");
      userAuthorizer.authenticate(activity, new RemoveFromFavoritesVideoAction());
    }
  }

  public boolean isFavoriteRequestPending() {
    return favoriteRequestPending;
  }

  public void onSaveToPlaylist() {
    analytics.trackEvent("SaveToPlaylist");
    // The shared retriever fetches the account's playlists once signed in and then opens the
    // chooser dialog.
    userAuthorizer.authenticate(activity, playlistsRetriever);
  }

  /**
   * Fetches the signed-in user's playlists, fills the titles shown by the chooser dialog and
   * handles a tap in it: row 0 opens the create-playlist dialog and row n adds the video to the
   * playlist at index n - 1.
   */
  private class PlaylistsRetriever extends DefaultAuthenticatee implements DialogInterface.OnClickListener,
      Callback<GDataRequest, Page<Playlist>> {
    public String[] playlistsTitles;
    private List<Playlist> playlists;

    public PlaylistsRetriever() {
      super(activity);
    }

    @Override
    public void onAuthenticated(UserAuth userInfo) {
      // The request goes out with an ActivityCallback wrapping this retriever, so the result comes
      // back to onResponse or onError here.
      GDataRequest request = GDataRequests.getMyPlaylistsRequest(userInfo, 50);
      myPlaylistsRequester.request(request, new ActivityCallback<GDataRequest, Page<Playlist>>(
          activity, this));
    }

    @Override
    public void onResponse(GDataRequest request, Page<Playlist> response) {
      // A total of zero shows a toast instead of the chooser.
      if (response.totalResults == 0) {
        showToast(R.string.no_playlists);
      } else {
        // Kept so onClick can map a chosen row back to its Playlist.
        playlists = response.entries;

        // +1 for the "Create new..." entry
        playlistsTitles = new String[response.entries.size() + 1];

        int i = 0;

        // Example: entries A and B give titles [create-new text, A, B]; tapping row 2 picks
        // playlists.get(1), which is B.
        playlistsTitles[i++] = activity.getString(R.string.create_new_playlist);

        for (Playlist el : response.entries) {
          playlistsTitles[i++] = el.title;
        }

        // The dialog is built in onCreateDialog from playlistsTitles, so the titles must be filled
        // in before this call, and one built for an earlier list is dropped.
        activity.removeDialog(11);
        activity.showDialog(11);
      }
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error retrieving user's playlists", exception);
      ErrorHelper.showToast(activity, exception);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Row 0 is the create-new entry; dialog 20 is built by createPlaylistHelper, whose listener
      // adds the video to the new playlist.
      if (which == 0) {
        activity.showDialog(20);
      } else {
        // Shifts by one past the create-new row; the add then runs through another authentication
        // pass.
        Playlist playlist = playlists.get(which - 1);
        userAuthorizer.authenticate(activity, new AddToPlaylistVideoAction(playlist));
      }
    }
  }

  /**
   * Adds a video to one chosen playlist once signed in and toasts the playlist title; failures are
   * logged and shown as a toast.
   */
  private class AddToPlaylistVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Void> {
    private final Playlist playlist;

    public AddToPlaylistVideoAction(Playlist playlist) {
      super(activity);
      this.playlist = playlist;
    }

    @Override
    public void onAuthenticated(UserAuth userInfo) {
      // video.id is read from the outer field at this moment, so it is whichever video is shown
      // when sign-in finishes, not when the playlist was chosen.
      GDataRequest request = GDataRequests.getAddToPlaylistRequest(video.id, playlist.contentUri,
          userInfo);
      addToPlaylistRequester.request(request, new ActivityCallback<GDataRequest, Void>(activity,
          this));
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      showToast(activity.getString(R.string.added_to_playlist, playlist.title));
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error adding video to playlist", exception);
      ErrorHelper.showToast(activity, exception);
    }
  }

  /**
   * Removes the favorite captured at creation: the video and its unfavoriteUri are both copied
   * from the outer fields, so a later reset does not redirect the request.
   */
  private class RemoveFromFavoritesVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Void> {
    private final Video video;
    private final Uri unfavoriteUri;

    public RemoveFromFavoritesVideoAction() {
      super(activity);
      this.video = VideoActionsHelper.this.video;
      this.unfavoriteUri = VideoActionsHelper.this.unfavoriteUri;
    }

    @Override
    public void onAuthenticated(UserAuth userInfo) {
      // Uses the URI saved when the video was favorited, taken when the toggle started, so a reset
      // while authentication is pending does not change which favorite goes.
      GDataRequest request = GDataRequests.getRemoveFromFavoritesRequest(unfavoriteUri, userInfo);
      removeFromFavoritesRequester.request(request, new ActivityCallback<GDataRequest, Void>(
          activity, this));
    }

    @Override
    public void onNotAuthenticated() {
      // A refused or failed sign-in ends the toggle without any request, so the pending flag is
      // dropped here or isFavoriteRequestPending would stay true.
      favoriteRequestPending = false;
      super.onNotAuthenticated();
    }

    @Override
    public void onAuthenticationError(Exception e) {
      favoriteRequestPending = false;
      super.onAuthenticationError(e);
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      // Clearing the URI flips the UI back to the unfavorited label and icon, unless another
      // video is shown by now.
      if (video == VideoActionsHelper.this.video) {
        setUnfavoriteUri(null);
      }
      showToast(R.string.favorite_removed);
      favoriteRequestPending = false;
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error adding or removing favorite", exception.getCause());
      ErrorHelper.showToast(activity, exception);
      favoriteRequestPending = false;
    }
  }

  /**
   * Adds the video captured at creation to favorites; the returned entry supplies the URI a later
   * removal needs.
   */
  private class AddToFavoritesVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Video> {
    private final Video video;

    public AddToFavoritesVideoAction() {
      super(activity);
      this.video = VideoActionsHelper.this.video;
    }

    @Override
    public void onAuthenticated(UserAuth userInfo) {
      // Favorites the video shown when the toggle started, even if another one is shown by now.
      GDataRequest request = GDataRequests.getAddToFavoritesRequest(video.id, userInfo);
      addToFavoritesRequester.request(request, new ActivityCallback<GDataRequest, Video>(activity,
          this));
    }

    @Override
    public void onNotAuthenticated() {
      favoriteRequestPending = false;
      super.onNotAuthenticated();
    }

    @Override
    public void onAuthenticationError(Exception e) {
      favoriteRequestPending = false;
      super.onAuthenticationError(e);
    }

    @Override
    public void onResponse(GDataRequest request, Video favorite) {
      // The edit URI of the returned entry becomes the handle that a later unfavorite uses, while
      // the favorited video is still the one shown.
      if (video == VideoActionsHelper.this.video) {
        setUnfavoriteUri(favorite.editUri);
      }
      showToast(R.string.favorite_added);
      favoriteRequestPending = false;
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      // A 400 response is reported as the video already being a favorite, with its own toast
      // instead of the generic error toast.
      if (exception instanceof HttpResponseException
          && ((HttpResponseException) exception).getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
        showToast(R.string.favorite_already);
      } else {
        L.e("Error adding to favorites", exception.getCause());
        ErrorHelper.showToast(activity, exception);
      }
      // Cleared on both error paths, after either toast.
      favoriteRequestPending = false;
    }
  }

  /**
   * The one place that changes favorite state, keeping label and icon in step: a non-null URI
   * shows the unfavorite text and favorite_on icon, null shows the favorite text and favorite_off.
   */
  private void setUnfavoriteUri(Uri unfavoriteUri) {
    this.unfavoriteUri = unfavoriteUri;

    int text = isFavorite() ? R.string.unfavorite : R.string.favorite;
    if (favoriteTextView != null) {
      favoriteTextView.setText(text);
    }

    int icon = isFavorite() ? R.drawable.favorite_on
        : R.drawable.favorite_off;
    setFavoriteIcon(icon);
  }

  public boolean isFavorite() {
    return unfavoriteUri != null;
  }

  private void setFavoriteIcon(int iconResId) {
    if (favoriteImageView != null) {
      favoriteImageView.setImageResource(iconResId);
    }
  }

  /**
   * {@link Activity#onCreateDialog(int)} should delegate to this.
   */
  public Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    case 11:
      // Built from the titles the retriever filled before calling showDialog; the retriever also
      // receives the row taps.
      dialog = new AlertDialog.Builder(activity).setTitle(R.string.save_to_playlist)
          .setItems(playlistsRetriever.playlistsTitles, playlistsRetriever).create();
      break;
    case 20:
      // The create-playlist dialog reports the new playlist, which is then added through a fresh
      // AddToPlaylistVideoAction after authentication.
      dialog = createPlaylistHelper
          .onCreateDialog(new CreatePlaylistHelper.OnPlaylistCreatedListener() {
            @Override
            public void onCreate(Playlist playlist) {
              userAuthorizer.authenticate(activity, new AddToPlaylistVideoAction(playlist));
            }
          });
      break;
    default:
      // Ids other than 11 and 20 return null.
      dialog = null;
      break;
    }
    return dialog;
  }

  /**
   * Updates like(true)/dislike(false) buttons according to selection.
   */
  private void setViewSelectedState(View view, boolean selected) {
    if (view != null) {
      // A selected button is also made unclickable, so the chosen rating cannot be sent again
      // until the buttons are reset, while the other button stays clickable.
      view.setSelected(selected);
      view.setClickable(!selected);
    }
  }

  /**
   * Likes (true) or dislikes (false) the video captured at creation; unlike the favorite actions
   * it keeps no pending flag.
   */
  private class RateVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Void> {
    private final boolean like;
    private final Video video;

    public RateVideoAction(boolean like) {
      super(activity);
      this.like = like;
      this.video = VideoActionsHelper.this.video;
    }

    @Override
    public void onAuthenticated(UserAuth userInfo) {
      // Rates the video shown when the button was pressed. The buttons and counts follow the
      // rating only while that video is still shown: they are selected before the request is
      // sent, and onError clears both if the request fails.
      if (likeButton != null && video == VideoActionsHelper.this.video) {
        setViewSelectedState(likeButton, like);
        setViewSelectedState(dislikeButton, !like);
      }

      GDataRequest rateRequest = GDataRequests.getRateRequest(video.id, userInfo, like);
      rateRequester.request(rateRequest, new ActivityCallback<GDataRequest, Void>(activity, this));
    }

    @Override
    public void onResponse(GDataRequest request, Void response) {
      showToast(like ? R.string.video_liked : R.string.video_disliked);
      if (video == VideoActionsHelper.this.video) {
        // Counts are adjusted locally from the rating, without refetching the video, and only
        // while the rated video is still shown.
        watchInfoHelper.updateLikeDislikeCounts(like);
      }
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error rating", exception);
      ErrorHelper.showToast(activity, exception);
      // Both buttons go back to unselected and clickable, so the user can rate again.
      if (likeButton != null && video == VideoActionsHelper.this.video) {
        setViewSelectedState(likeButton, false);
        setViewSelectedState(dislikeButton, false);
      }
    }
  }

  /**
   * Both overloads show a long toast on the activity.
   */
  private void showToast(int resId) {
    Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
  }

  private void showToast(String msg) {
    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
  }
}
