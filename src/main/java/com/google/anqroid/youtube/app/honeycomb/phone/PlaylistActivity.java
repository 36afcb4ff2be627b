/*
 * Shows one playlist as a header with its title, summary and author/count line, above a paged list
 * of its videos. The playlist comes either from intent data, which is parsed into playlistId, or
 * from the playlist_uri extra. The authenticate extra chooses the requester for the user's own
 * playlists and adds a menu for removing videos. onResume picks one of three ways to load. When
 * only the id is known, onResponse takes the playlist's contentUri and only then starts the video
 * list. Removing a video signs in, sends the remove request and drops the row from the adapter
 * once the request succeeds.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.ContextualMenu;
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
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.utils.PlaylistUri;

public class PlaylistActivity extends YouTubeActivity
    implements ContextualMenu.OnItemSelectedListener<Video>, Callback<GDataRequest, Playlist>,
    UserAuthorizer.Authenticatee {

  /**
   * Set from the extra, or filled in later by onResponse when the screen was opened with a
   * playlist id.
   */
  private Uri playlistUri;
  private String playlistId;

  private GDataClient gdataClient;
  private MusicClient musicClient;
  private UserAuthorizer userAuthorizer;

  private boolean authenticate;
  private Requester<GDataRequest, Page<Video>> myPlaylistVideosRequester;
  private Requester<GDataRequest, Page<Video>> playlistVideosRequester;
  private Requester<GDataRequest, Void> removeFromPlaylistRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private Callback<GDataRequest, Playlist> playlistCallback;

  private TextView titleText;
  private TextView detailsText;
  private TextView summaryText;
  private VideoListAdapter adapter;
  private VideoPagedViewHelper videosHelper;
  private int removeMenuItemPosition;
  private ContextualMenu<Video> contextualMenu;

  /**
   * These extras are read back in onCreate; a screen opened with intent data ignores playlist_uri.
   */
  public static Intent createIntent(Context context, Uri playlistUri,
      boolean authenticate) {
    return new Intent(context, PlaylistActivity.class)
        .putExtra("playlist_uri", playlistUri)
        .putExtra("authenticate", authenticate);
  }

  @Override
  protected void onConfiguration(YouTubeApplication app) {
    super.onConfiguration(app);
    Requesters requesters = app.getRequesters();
    playlistVideosRequester = requesters.getPlaylistVideosRequester();
    myPlaylistVideosRequester = requesters.getMyPlaylistVideosRequester();
    removeFromPlaylistRequester = requesters.getRemoveFromPlaylistRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    gdataClient = app.getGDataClient();
    musicClient = app.getMusicClient();
    userAuthorizer = app.getUserAuthorizer();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.playlist_page);

    Intent intent = getIntent();
    Uri data = intent.getData();
    // When the intent has data, PlaylistUri.fromUri may return null, and playlistId then stays
    // null.
    if (data != null) {
      PlaylistUri playlistUri = PlaylistUri.fromUri(data);
      playlistId = playlistUri != null ? playlistUri.playlistId : null;
    } else {
      playlistUri = intent.getParcelableExtra("playlist_uri");
    }
    // Without the extra the flag is false, so the public requester and the plain adapter are used.
    authenticate = intent.getBooleanExtra("authenticate", false);

    titleText = (TextView) findViewById(R.id.playlist_title);
    summaryText = (TextView) findViewById(R.id.playlist_summary);
    detailsText = (TextView) findViewById(R.id.playlist_details);
    Requester<GDataRequest, Page<Video>> requester = authenticate ? myPlaylistVideosRequester
        : playlistVideosRequester;

    // Only the user's own playlists get the remove menu; 25 is the dialog id that onOnCreateDialog
    // maps to it.
    if (authenticate) {
      contextualMenu = new ContextualMenu<Video>(this, 25);
      contextualMenu.setOnItemSelectedListener(this);
      removeMenuItemPosition = contextualMenu.addItem(
          R.string.remove_from_playlist, R.drawable.ic_delete);
      adapter = VideoListAdapter.create(this, contextualMenu);
    } else {
      adapter = VideoListAdapter.create(this);
    }

    videosHelper = new VideoPagedViewHelper(this, getNavigation(), (PagedView) findViewById(
        R.id.playlist_results_view), adapter, requester, thumbnailRequester, musicClient, true,
        authenticate, getAnalytics(), Analytics.VideoCategory.Playlist) {
      @Override
      protected void onVideoClick(View view, Video video, int index) {
        PlaylistActivity.this.getNavigation().toWatchPlaylist(PlaylistActivity.this.playlistUri,
            index, PlaylistActivity.this.authenticate);
      }
    };

    // The activity itself is the playlist callback, wrapped in ActivityCallback with this
    // activity.
    playlistCallback = new ActivityCallback<GDataRequest, Playlist>(this, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The list is emptied on stop; onResume requests it again.
    videosHelper.initEmpty();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Example: a link carrying only an id reaches the last branch, which asks only for the
    // playlist, and the video list waits for onResponse to supply the uri.
    if (authenticate) {
      userAuthorizer.authenticate(this, this);
    } else if (playlistUri != null) {
      gdataClient.requestPlaylist(GDataRequests.getPlaylistRequest(playlistUri), playlistCallback);
      videosHelper.init(GDataRequests.getPlaylistVideosRequest(playlistUri));
    } else {
      gdataClient.requestPlaylist(GDataRequests.getPlaylistRequest(playlistId), playlistCallback);
    }
  }

  public void onAuthenticated(UserAuth auth) {
    // This path uses playlistUri, which an authenticated screen gets from the extra set by
    // createIntent.
    gdataClient.requestMyPlaylist(GDataRequests.getMyPlaylistRequest(playlistUri, auth),
        playlistCallback);
    videosHelper.init(GDataRequests.getMyPlaylistVideosRequest(playlistUri, auth));
  }

  public void onAuthenticationError(Exception e) {
    ErrorHelper.showToast(this, e);
    finish();
  }

  public void onNotAuthenticated() {
    finish();
  }

  public void onResponse(GDataRequest request, Playlist playlist) {
    // This runs only when the screen was opened by id: the first response supplies contentUri, and
    // the video list starts from it.
    if (playlistUri == null) {
      playlistUri = playlist.contentUri;
      videosHelper.init(GDataRequests.getPlaylistVideosRequest(playlistUri));
    }
    titleText.setText(playlist.title);
    titleText.setVisibility(View.VISIBLE);
    summaryText.setText(playlist.summary);
    // TextUtils.isEmpty treats null and "" alike, so a missing summary hides the line.
    summaryText.setVisibility(TextUtils.isEmpty(playlist.summary) ? View.GONE : View.VISIBLE);
    if (playlist.author != null) {
      // Example: a size of 0 uses playlist_details_empty, 1 uses playlist_details_one_video, and 7
      // uses playlist_details_videos with 7 passed in.
      if (playlist.size == 0) {
        detailsText.setText(getString(R.string.playlist_details_empty, playlist.author));
      } else if (playlist.size == 1) {
        detailsText.setText(getString(R.string.playlist_details_one_video, playlist.author));
      } else {
        detailsText.setText(getString(R.string.playlist_details_videos, playlist.author,
            playlist.size));
      }
    }
    detailsText.setVisibility(playlist.author == null ? View.GONE : View.VISIBLE);
  }

  public void onError(GDataRequest request, Exception exception) {
    // On a failed playlist request the video list is cleared and the whole header is hidden.
    videosHelper.initEmpty();
    titleText.setVisibility(View.GONE);
    summaryText.setVisibility(View.GONE);
    detailsText.setVisibility(View.GONE);
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 25:
        dialog = contextualMenu.onCreateDialog();
        break;
      default:
        dialog = null;
    }
    return dialog;
  }

  public boolean onItemSelected(int position, Video video) {
    boolean handled;
    // Only the remove entry is handled; each selection makes a new action holding the chosen
    // video.
    if (position == removeMenuItemPosition) {
      userAuthorizer.authenticate(this, new RemoveFromPlaylistAction(video, this));
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * Serves as both the authentication callback and the remove request's callback, so the video it
   * was built with stays the target across both steps.
   */
  private class RemoveFromPlaylistAction extends DefaultAuthenticatee
      implements Callback<GDataRequest, Void> {

    private final Video video;
    private final Activity activity;

    public RemoveFromPlaylistAction(Video video, Activity activity) {
      super(activity);
      this.video = video;
      this.activity = activity;
    }

    @Override
    public void onAuthenticated(UserAuth auth) {
      GDataRequest request = GDataRequests.getRemoveFromPlaylistRequest(video.editUri, auth);
      // The remove request reports back to this same object through ActivityCallback, which is
      // wrapped with the activity.
      removeFromPlaylistRequester.request(request, new ActivityCallback<GDataRequest, Void>(
          activity, this));
    }

    public void onResponse(GDataRequest request, Void response) {
      Toast.makeText(activity, R.string.removed_from_playlist, Toast.LENGTH_LONG).show();
      // The row is removed only after the server reports success.
      adapter.remove(video);
    }

    public void onError(GDataRequest request, Exception exception) {
      // On failure the error is logged and shown as a toast, and the list is left unchanged.
      L.e("Error deleting from playlist", exception);
      ErrorHelper.showToast(activity, exception);
    }
  }
}
