/*
 * Runs one watch session on a phone. A Director drives the player and reports back through the
 * Director.Listener methods at the end, and these reset or fill the info, actions, comments,
 * related and music helpers together. onCreate builds the player, its overlays and the helpers,
 * lays the screen out for the current orientation, then chooses what to play from saved state or
 * the intent extras. The video field holds the director's current video from onVideo until the
 * next onReset, and the options menu and live badge read it. setFullscreenLayout is the only place
 * the layout and the fullscreen flag change; orientation changes and the player's fullscreen
 * toggle both reach it.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.player.LiveBadgeOverlay;
import com.google.anqroid.youtube.app.ui.VideoActionsHelper;
import com.google.anqroid.youtube.app.ui.WatchCommentsHelper;
import com.google.anqroid.youtube.app.ui.WatchMusicHelper;
import com.google.anqroid.youtube.app.ui.WatchRelatedHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.Branding;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.player.BrandingOverlay;
import com.google.anqroid.youtube.core.player.DefaultControllerOverlay;
import com.google.anqroid.youtube.core.player.Director;
import com.google.anqroid.youtube.core.player.YouTubePlayer;
import com.google.anqroid.youtube.core.ui.PagedListView;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.StatusHelper;
import com.google.anqroid.youtube.core.ui.Workspace;

/**
 * The phone watch screen: the player over tabs with the video's info, its related videos and its
 * comments. It plays one video (a favorite among them), a playlist from an entry on, or an
 * artist's first track; the options menu holds the actions on the video. Turned sideways, the
 * player fills the screen.
 */
public class WatchActivity extends YouTubeActivity implements Director.Listener {

  /**
   * Keys for the intent extras. VIDEO_ID and POSITION also key the saved instance state, which
   * lets a recreated screen resume the current video where it was.
   */
  private static final String VIDEO_ID = "video_id";
  private static final String AUTHENTICATE = "authenticate";
  private static final String UNFAVORITE_URI = "unfavorite_uri";
  private static final String PLAYLIST_URI = "playlist_uri";
  private static final String PLAYLIST_POSITION = "playlist_position";
  private static final String ARTIST_ID = "artist_id";
  private static final String POSITION = "position";

  private YouTubePlayer player;
  private Director director;
  private LiveBadgeOverlay liveBadge;
  private PanelledWatchInfoHelper infoHelper;
  private VideoActionsHelper actionsHelper;
  private WatchCommentsHelper commentsHelper;
  private WatchRelatedHelper relatedHelper;
  private WatchMusicHelper musicHelper;
  /**
   * The video the director last reported: set in onVideo and cleared in onReset, so it is null
   * while loading. The menu's video actions and the live badge check it.
   */
  private Video video;
  /**
   * Mirrors the layout last applied by setFullscreenLayout; onBackPressed and the controller
   * callbacks read it.
   */
  private boolean fullscreen;

  /** With authenticate, the video is asked for as the signed-in user's (a private upload). */
  public static Intent createIntent(Context context, String videoId, boolean authenticate) {
    return new Intent(context, WatchActivity.class).putExtra(VIDEO_ID, videoId)
        .putExtra(AUTHENTICATE, authenticate);
  }

  /** A favorite of the user's, with the URI that removes it from the favorites. */
  public static Intent createFavoriteIntent(Context context, String videoId, Uri unfavoriteUri) {
    return createIntent(context, videoId, false).putExtra(UNFAVORITE_URI, unfavoriteUri);
  }

  public static Intent createPlaylistIntent(Context context, Uri playlistUri, int position,
      boolean authenticate) {
    // Carries no VIDEO_ID, so onVideo never finds a match for a favorite's removal URI and passes
    // null.
    return new Intent(context, WatchActivity.class).putExtra(PLAYLIST_URI, playlistUri)
        .putExtra(PLAYLIST_POSITION, position).putExtra(AUTHENTICATE, authenticate);
  }

  /** Plays the first track of the artist's tape. */
  public static Intent createArtistIntent(Context context, String artistId) {
    // Sets no AUTHENTICATE, so onCreate reads it as false.
    return new Intent(context, WatchActivity.class).putExtra(ARTIST_ID, artistId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.watch_phone);
    YouTubeApplication application = (YouTubeApplication) getApplication();
    Analytics analytics = getAnalytics();
    UserAuthorizer userAuthorizer = application.getUserAuthorizer();
    Requesters requesters = application.getRequesters();

    player = (YouTubePlayer) findViewById(R.id.player);
    final DefaultControllerOverlay controllerOverlay =
        new DefaultControllerOverlay(this, analytics);
    // The activity is both the director's context and its listener, so the Director.Listener
    // methods below run as the director resets, loads and fails.
    director = new Director(player, this, application.getPreferences(),
        application.getGDataClient(), application.getAdsClient(), application.getStatsClient(),
        application.getSubtitlesClient(), userAuthorizer, analytics, null, this,
        controllerOverlay, new BrandingOverlay(this));
    // Faded controls take no touches: a tap on the player brings them back.
    player.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        controllerOverlay.showControls();
      }
    });
    // Applied before the live badge is built so the badge's view picks up the overlay style; false
    // keeps any attribute the theme already sets.
    getTheme().applyStyle(R.style.WatchOverlays, false);
    liveBadge = new LiveBadgeOverlay(this);
    player.addView(liveBadge);
    // Listens for the player's messages; returning false leaves each message to the handler's own
    // handling as well.
    player.addListener(new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        // The badge shows only once a live video starts playing; onReset hides it again for the
        // next video.
        if (msg.what == YouTubePlayer.MSG_PLAYING && video != null && video.isLive()) {
          liveBadge.show();
        }
        return false;
      }
    }));

    View watchView = findViewById(R.id.watch_panel);
    infoHelper = new PanelledWatchInfoHelper(this, watchView, analytics, getNavigation(),
        director, requesters, new StatusHelper.OnRetryListener() {
          @Override
          public void onRetry() {
            director.reinit();
          }
        }, userAuthorizer, application.getPlusOneClient());
    actionsHelper = new VideoActionsHelper(this, requesters, userAuthorizer, analytics, infoHelper,
        application.getYouTubePlatformUtil());
    // The info and actions helpers refer to each other, so the link is made after both exist.
    infoHelper.setVideoActionHelper(actionsHelper);
    actionsHelper.setLikeDislikeViews(watchView.findViewWithTag("like_button"),
        watchView.findViewWithTag("dislike_button"));
    commentsHelper = new WatchCommentsHelper(this, (PagedListView) findViewById(R.id.comments),
        requesters, userAuthorizer, analytics, true);
    relatedHelper = new WatchRelatedHelper(this, (PagedView) findViewById(R.id.related), null,
        getNavigation(), requesters, application.getMusicClient(), userAuthorizer, analytics);
    ((Workspace) findViewById(R.id.workspace)).updateTabRow();
    musicHelper = new WatchMusicHelper(this, director, getNavigation(),
        application.getMusicClient(), analytics);
    // The director and the layout get the configuration the screen starts in;
    // onConfigurationChanged passes on only later ones.
    Configuration configuration = getResources().getConfiguration();
    director.onConfigurationChanged(configuration);
    setFullscreenLayout(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);

    // Picks what to play, and the first match wins. A playlist intent always starts at its intent
    // position, even when saved state holds a later video. Otherwise a saved video id resumes at
    // its saved position, then an artist is tried, else the intent's video id plays. Example: a
    // screen recreated after playing video abc to position 5000 calls initVideo(abc, null, 5000,
    // authenticate).
    Bundle extras = getIntent().getExtras();
    boolean authenticate = extras.getBoolean(AUTHENTICATE);
    Uri playlistUri = extras.getParcelable(PLAYLIST_URI);
    String artistId = extras.getString(ARTIST_ID);
    if (playlistUri != null) {
      director.initPlaylist(playlistUri, extras.getInt(PLAYLIST_POSITION), authenticate);
    } else if (savedInstanceState != null && savedInstanceState.getString(VIDEO_ID) != null) {
      director.initVideo(savedInstanceState.getString(VIDEO_ID), null,
          savedInstanceState.getInt(POSITION), authenticate);
    } else if (artistId != null) {
      // Shows the artist's tabs at once and plays the first track of the artist's tape.
      musicHelper.reset(artistId);
    } else {
      director.initVideo(extras.getString(VIDEO_ID), authenticate);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The id can be null before anything has loaded; onCreate then skips the saved branch and
    // falls back to the intent.
    outState.putString(VIDEO_ID, director.getCurrentVideoId());
    outState.putInt(POSITION, director.getCurrentVideoPosition());
  }

  @Override
  protected void onStop() {
    // The director is told of the stop before the activity's own stop handling, and it is released
    // in onDestroy.
    director.setStopped();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    director.release();
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    director.onConfigurationChanged(newConfig);
    // Sideways always means the fullscreen layout; upright restores the panel, whatever the
    // player's own fullscreen toggle said.
    setFullscreenLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  @Override
  public void onBackPressed() {
    // Upright in fullscreen, back asks the director to leave fullscreen instead of closing the
    // screen. Sideways, the layout stays fullscreen anyway, so back closes the screen.
    if (fullscreen && !isLandscape()) {
      director.setFullscreen(false);
    } else {
      super.onBackPressed();
    }
  }

  /** Sideways the player fills the screen: the tabs have no room under it. */
  private boolean isLandscape() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /** Fullscreen, the player fills the screen and the tabs and the action bar go. */
  private void setFullscreenLayout(boolean fullscreen) {
    this.fullscreen = fullscreen;
    findViewById(R.id.watch_panel).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    // The layout params are changed in place, so the requestLayout below is needed for the new
    // height to take effect.
    player.getLayoutParams().height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT
        : getResources().getDimensionPixelSize(R.dimen.watch_player_height);
    player.requestLayout();
    if (fullscreen) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Once hidden here, the action bar comes back only while the player's controls show, through
      // onControllerShown and onControllerHidden.
      getActionBar().hide();
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getActionBar().show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.watch_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Video actions stay disabled until onVideo. The favorite item also waits out a pending
    // favorite request, and its title follows the current favorite state.
    menu.setGroupEnabled(R.id.menu_video_actions, video != null);
    menu.findItem(R.id.menu_favorite)
        .setTitle(actionsHelper.isFavorite() ? R.string.unfavorite : R.string.favorite)
        .setEnabled(video != null && !actionsHelper.isFavoriteRequestPending());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_favorite) {
      actionsHelper.onFavorite();
    } else if (id == R.id.menu_save_to_playlist) {
      actionsHelper.onSaveToPlaylist();
    } else if (id == R.id.menu_share) {
      actionsHelper.onShare();
    } else if (id == R.id.menu_copy_url) {
      actionsHelper.onCopyUrl();
    } else if (id == R.id.menu_flag) {
      actionsHelper.onFlag();
    } else {
      // Any other item goes to the superclass; the handled ones return true.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    // Ids 19, 11 and 20 go to the comments and actions helpers; every other id is left to the
    // director.
    switch (id) {
      case 19:
        return commentsHelper.onCreateDialog();
      case 11:
      case 20:
        return actionsHelper.onCreateDialog(id);
      default:
        return director.onCreateDialog(id);
    }
  }

  // Director.Listener

  @Override
  public void onReset() {
    // Runs before each new video loads. Clearing video and invalidating the menu below disables
    // the video actions until onVideo.
    video = null;
    liveBadge.hide();
    infoHelper.showLoading();
    actionsHelper.reset();
    commentsHelper.reset();
    relatedHelper.reset();
    invalidateOptionsMenu();
  }

  @Override
  public void onVideo(Video video) {
    this.video = video;
    setActionBarTitle(video.title);
    infoHelper.reset(video);
    // The favorite's removal URI belongs to the video the screen was opened for.
    actionsHelper.reset(video, video.id.equals(getIntent().getStringExtra(VIDEO_ID))
        ? getIntent().getParcelableExtra(UNFAVORITE_URI) : null);
    commentsHelper.reset(video);
    relatedHelper.reset(video);
    // Not reset with the others in onReset, which would drop the artist the screen was opened
    // for before its first track arrives.
    musicHelper.reset(video);
    // Reruns onPrepareOptionsMenu, which now enables the video actions.
    invalidateOptionsMenu();
  }

  @Override
  public void onBranding(Branding branding) {
    infoHelper.onBranding(branding);
    relatedHelper.onBranding(branding);
  }

  @Override
  public void onError(Exception exception) {
    // Load failures show in the info panel as readable text, and its retry calls director.reinit.
    infoHelper.showError(ErrorHelper.humanize(this, exception));
  }

  @Override
  public void onControllerShown() {
    // The action bar follows the controls only in the fullscreen layout; otherwise it stays shown.
    if (fullscreen) {
      getActionBar().show();
    }
  }

  @Override
  public void onControllerHidden() {
    if (fullscreen) {
      getActionBar().hide();
    }
  }

  @Override
  public void onToggleFullscreen(boolean isFullscreen) {
    // Sideways the layout stays fullscreen even when the player leaves fullscreen: a toggle to
    // false in landscape still passes true.
    setFullscreenLayout(isFullscreen || isLandscape());
  }
}
