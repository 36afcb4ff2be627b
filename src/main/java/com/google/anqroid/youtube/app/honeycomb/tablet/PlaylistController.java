/*
 * Shows one playlist on the tablet: a header with title, summary and author/count details, and a
 * paged list of its videos. The constructor learns the playlist either as an id parsed from a link
 * in the intent's data or as a URI from the launch bundle, and picks the signed-in or public video
 * requester from the authenticate flag. onStart then takes one of three paths: sign in first and
 * load through onAuthenticated, load header and videos from the known URI, or load the header by
 * id and start the videos in onResponse once the URI is known. onStop resets the video list, so
 * each start loads it again.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.utils.PlaylistUri;

/**
 * Encapsulates all logic for the Tablet's PlaylistActivity.
 *
 */
public class PlaylistController extends YouTubeController implements Callback<GDataRequest, Playlist>,
    UserAuthorizer.Authenticatee {

  /**
   * Packs the two keys the constructor reads back: "playlist_uri" for the playlist to show and
   * "authenticate" for loading it as the signed-in user.
   */
  public static Bundle createArguments(Uri playlistUri, boolean authenticate) {
    Bundle args = new Bundle();
    args.putParcelable("playlist_uri", playlistUri);
    args.putBoolean("authenticate", authenticate);
    return args;
  }

  private final boolean authenticate;
  private final Requester<GDataRequest, Page<Video>> playlistVideosRequester;
  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final GDataClient gdataClient;
  private final MusicClient musicClient;
  /**
   * Built in the constructor around this controller as its target; every header request in onStart
   * and onAuthenticated passes it, so results reach onResponse or onError.
   */
  private Callback<GDataRequest, Playlist> playlistCallback;

  /**
   * Set only when the activity was opened from a link, and null if that link does not parse as a
   * playlist.
   */
  private String playlistId;
  /**
   * Comes from the launch bundle, or from the first response when the playlist was found by id;
   * once set, later starts load by URI.
   */
  private Uri playlistUri;
  private PagedView videos;
  private TextView titleTextView;
  private TextView summaryTextView;
  private TextView detailsTextView;
  private VideoPagedViewHelper videosHelper;
  private final UserAuthorizer userAuthorizer;

  public PlaylistController(YouTubeApplication application,
      Activity activity, Navigation navigation, Bundle launchBundle) {
    super(application, activity, navigation, launchBundle, "yt_playlist");

    activity.setTitle(R.string.playlist);

    userAuthorizer = application.getUserAuthorizer();

    Uri interceptedUri = activity.getIntent().getData();
    if (interceptedUri != null) {
      PlaylistUri parsedUri = PlaylistUri.fromUri(interceptedUri);
      playlistId = parsedUri != null ? parsedUri.playlistId : null;
    } else {
      playlistUri = launchBundle.getParcelable("playlist_uri");
    }
    // A link carries no extras, so its launch bundle is null and the playlist opens signed out.
    authenticate = launchBundle != null && launchBundle.getBoolean("authenticate");
    Requesters requesters = application.getRequesters();
    // This one requester serves the paged list for the controller's whole lifetime, so the
    // authenticate flag fixes both the video source and the sign-in path taken in onStart.
    playlistVideosRequester = authenticate ? requesters.getMyPlaylistVideosRequester()
        : requesters.getPlaylistVideosRequester();
    thumbnailRequester = requesters.getThumbnailRequester();

    gdataClient = application.getGDataClient();
    musicClient = application.getMusicClient();

    playlistCallback = new ActivityCallback<GDataRequest, Playlist>(activity, this);
  }

  @Override
  protected int getContentViewId() {
    return R.layout.playlist_activity;
  }

  @Override
  protected void onCreate(View view, Bundle savedInstanceState) {
    super.onCreate(view, savedInstanceState);

    // Without a URI or an id there is nothing to request, so the activity is closed.
    if (playlistUri == null && playlistId == null) {
      L.w("Playlist Uri or Playlist Id not set");
      activity.finish();
    }

    titleTextView = (TextView) view.findViewById(R.id.title);
    summaryTextView = (TextView) view.findViewById(R.id.summary);
    detailsTextView = (TextView) view.findViewById(R.id.details);

    videos = (PagedView) view.findViewById(R.id.videos);
    videosHelper = new VideoPagedViewHelper(activity, navigation, videos,
        VideoListAdapter.create(activity), playlistVideosRequester, thumbnailRequester, musicClient,
        true, authenticate, application.getAnalytics(), Analytics.VideoCategory.Playlist) {
      // Tapping a video plays the whole playlist from the tapped position, keeping this screen's
      // signed-in state.
      @Override
      protected void onVideoClick(View v, Video video, int position) {
        PlaylistController.this.navigation.toWatchPlaylist(PlaylistController.this.playlistUri,
            position, PlaylistController.this.authenticate);
      }
    };
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Signed-in loads wait for the authorizer, which answers through onAuthenticated,
    // onAuthenticationError or onNotAuthenticated.
    if (authenticate) {
      userAuthorizer.authenticate(activity, this);
    } else if (playlistUri != null) {
      gdataClient.requestPlaylist(GDataRequests.getPlaylistRequest(playlistUri),
          playlistCallback);
      videosHelper.init(GDataRequest.create(playlistUri));
    } else {
      gdataClient.requestPlaylist(GDataRequests.getPlaylistRequest(playlistId), playlistCallback);
    }
  }

  /**
   * The granted auth goes into both the paged video requests and the header request, which address
   * the same playlist URI.
   */
  public void onAuthenticated(UserAuth auth) {
    videosHelper.init(GDataRequest.create(playlistUri, auth));
    gdataClient.requestMyPlaylist(GDataRequests.getMyPlaylistRequest(playlistUri, auth),
        playlistCallback);
  }

  public void onAuthenticationError(Exception e) {
    ErrorHelper.showToast(activity, e);
    activity.finish();
  }

  /**
   * Declining to sign in closes the screen silently, whereas an authentication error shows a toast
   * first.
   */
  public void onNotAuthenticated() {
    activity.finish();
  }

  public void onResponse(GDataRequest request, Playlist response) {
    // A null URI here means the playlist was looked up by id, so the response's content URI
    // becomes the source for the videos and for later starts.
    if (playlistUri == null) {
      playlistUri = response.contentUri;
      videosHelper.init(GDataRequests.getPlaylistVideosRequest(playlistUri));
    }
    titleTextView.setText(response.title);
    titleTextView.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(response.summary)) {
      summaryTextView.setText(response.summary);
      summaryTextView.setVisibility(View.VISIBLE);
    } else {
      summaryTextView.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(response.author)) {
      // The details line names the author and picks wording by size: 0 uses the zero string, 1 the
      // singular one, and for example 12 fills the plural string with the author and 12.
      if (response.size == 0) {
        detailsTextView.setText(activity.getString(R.string.video_zero_plural, response.author));
      } else if (response.size == 1) {
        detailsTextView.setText(activity.getString(R.string.video_count_singular, response.author));
      } else {
        detailsTextView.setText(activity.getString(R.string.video_count_plural, response.author,
            response.size));
      }
      detailsTextView.setVisibility(View.VISIBLE);
    } else {
      detailsTextView.setVisibility(View.GONE);
    }
  }

  /**
   * A failed header request empties the video list and hides all three header fields, leaving no
   * stale text on screen.
   */
  public void onError(GDataRequest request, Exception e) {
    videosHelper.initEmpty();
    titleTextView.setVisibility(View.GONE);
    summaryTextView.setVisibility(View.GONE);
    detailsTextView.setVisibility(View.GONE);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog 7 is the sign-in dialog that authenticate shows when no one is signed in.
    return id == UserAuthorizer.DIALOG_SIGN_IN ? userAuthorizer.onCreateDialog(activity) : null;
  }

  @Override
  protected void onStop() {
    videosHelper.reset();
    super.onStop();
  }
}
