/*
 * Runs the tablet watch screen as a controller inside a host activity. A Director drives the
 * player and calls the Director.Listener methods near the end, and these reset or fill the info,
 * actions, comments and related helpers. onCreate wires up the player, overlays and helpers,
 * arranges the two columns for the current orientation, then picks the video or playlist from
 * saved state or the arguments bundle. The video field holds the current video from onVideo until
 * the next onReset, for the menu and the live badge. Fullscreen, reached through
 * onToggleFullscreen, hides the info panel and the related column, zeroes the root's top padding
 * and hides the action bar, and leaving fullscreen undoes each of these.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.player.LiveBadgeOverlay;
import com.google.anqroid.youtube.app.ui.VideoActionsHelper;
import com.google.anqroid.youtube.app.ui.WatchCommentsHelper;
import com.google.anqroid.youtube.app.ui.WatchInfoHelper;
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
import com.google.anqroid.youtube.core.ui.StatusHelper;

/**
 * The tablet watch screen: the player with the video's info and comments under it and its related
 * videos beside it (under it in portrait). It plays one video, a favorite, a playlist from an entry
 * on, or the video of a link; the options menu holds the actions on the video.
 */
public class WatchController extends YouTubeController implements Director.Listener {

  /**
   * Keys of the arguments bundle; VIDEO_ID and POSITION also key the saved state. No factory here
   * sets INTERCEPTED_URI; onCreate only reads it.
   */
  private static final String VIDEO_ID = "video_id";
  private static final String AUTHENTICATE = "authenticate";
  private static final String UNFAVORITE_URI = "unfavorite_uri";
  private static final String PLAYLIST_URI = "playlist_uri";
  private static final String PLAYLIST_POSITION = "playlist_position";
  private static final String INTERCEPTED_URI = "intercepted_uri";
  private static final String POSITION = "position";

  private LinearLayout root;
  private View main;
  private View panel;
  private View related;
  private YouTubePlayer player;
  private DefaultControllerOverlay controllerOverlay;
  private Director director;
  private LiveBadgeOverlay liveBadge;
  private WatchInfoHelper infoHelper;
  private VideoActionsHelper actionsHelper;
  private WatchCommentsHelper commentsHelper;
  private WatchRelatedHelper relatedHelper;
  private Video video;
  /**
   * Whether the fullscreen layout is on. onToggleFullscreen changes it only when the new value
   * differs.
   */
  private boolean fullscreen;
  /**
   * The root's top padding, saved on entering fullscreen (where the padding is set to 0) and put
   * back on leaving.
   */
  private int rootPaddingTop;

  public static Bundle createArguments(String videoId) {
    // Asks for the video without authentication.
    return createArguments(videoId, false);
  }

  /** With authenticate, the video is asked for as the signed-in user's (a private upload). */
  public static Bundle createArguments(String videoId, boolean authenticate) {
    Bundle arguments = new Bundle();
    arguments.putString(VIDEO_ID, videoId);
    arguments.putBoolean(AUTHENTICATE, authenticate);
    return arguments;
  }

  /** A favorite of the user's, with the URI that removes it from the favorites. */
  public static Bundle createArgumentsForFavourite(String videoId, Uri unfavoriteUri) {
    // Built on the plain arguments, so authenticate is false.
    Bundle arguments = createArguments(videoId);
    arguments.putParcelable(UNFAVORITE_URI, unfavoriteUri);
    return arguments;
  }

  public static Bundle createArgumentsForPlaylist(Uri playlistUri, int position,
      boolean authenticate) {
    Bundle arguments = new Bundle();
    arguments.putParcelable(PLAYLIST_URI, playlistUri);
    arguments.putInt(PLAYLIST_POSITION, position);
    arguments.putBoolean(AUTHENTICATE, authenticate);
    return arguments;
  }

  public WatchController(YouTubeApplication application, Activity activity,
      Navigation navigation, Bundle arguments) {
    super(application, activity, navigation, arguments, "yt_watch");
  }

  @Override
  protected int getContentViewId() {
    return R.layout.watch_tablet;
  }

  @Override
  protected void onCreate(View view, Bundle savedInstanceState) {
    super.onCreate(view, savedInstanceState);
    Analytics analytics = application.getAnalytics();
    UserAuthorizer userAuthorizer = application.getUserAuthorizer();
    Requesters requesters = application.getRequesters();
    // The layout's root view must be a LinearLayout, because onOrientationChanged turns it between
    // horizontal and vertical.
    root = (LinearLayout) view;
    main = view.findViewById(R.id.watch_main);
    panel = view.findViewById(R.id.watch_panel);
    related = view.findViewById(R.id.related);

    player = (YouTubePlayer) view.findViewById(R.id.player);
    // Kept as a field because onOrientationChanged switches it to minimal controls in portrait.
    controllerOverlay = new DefaultControllerOverlay(activity, analytics);
    // This controller is the director's listener, and the activity is its context.
    director = new Director(player, activity, application.getPreferences(),
        application.getGDataClient(), application.getAdsClient(), application.getStatsClient(),
        application.getSubtitlesClient(), userAuthorizer, analytics, null, this,
        controllerOverlay, new BrandingOverlay(activity));
    // Faded controls take no touches: a tap on the player brings them back.
    player.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        controllerOverlay.showControls();
      }
    });
    // Applied before the badge is built so its view picks up the overlay style; false keeps
    // attributes the theme already sets.
    activity.getTheme().applyStyle(R.style.WatchOverlays, false);
    liveBadge = new LiveBadgeOverlay(activity);
    player.addView(liveBadge);
    player.addListener(new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        // Shows the badge once a live video plays; onReset hides it.
        if (msg.what == YouTubePlayer.MSG_PLAYING && video != null && video.isLive()) {
          liveBadge.show();
        }
        return false;
      }
    }));

    infoHelper = new WatchInfoHelper(activity, view, analytics, navigation, director, requesters,
        new StatusHelper.OnRetryListener() {
          @Override
          public void onRetry() {
            director.reinit();
          }
        }, userAuthorizer, application.getPlusOneClient());
    actionsHelper = new VideoActionsHelper(activity, requesters, userAuthorizer, analytics,
        infoHelper, application.getYouTubePlatformUtil());
    // The two helpers refer to each other, so the link is made once both exist.
    infoHelper.setVideoActionHelper(actionsHelper);
    actionsHelper.setLikeDislikeViews(view.findViewWithTag("like_button"),
        view.findViewWithTag("dislike_button"));
    commentsHelper = new WatchCommentsHelper(activity,
        (PagedListView) view.findViewById(R.id.comments), requesters, userAuthorizer, analytics,
        false);
    // The related column is cast to PagedListView, so the layout must supply one for that id.
    relatedHelper = new WatchRelatedHelper(activity, (PagedListView) related, null, navigation,
        requesters, application.getMusicClient(), userAuthorizer, analytics);
    // Sets the columns and controls for the orientation the screen starts in. Later changes must
    // come through a call to the public onOrientationChanged.
    onOrientationChanged(activity.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE);

    Bundle arguments = getArguments();
    boolean authenticate = arguments.getBoolean(AUTHENTICATE);
    Uri playlistUri = arguments.getParcelable(PLAYLIST_URI);
    Uri link = arguments.getParcelable(INTERCEPTED_URI);
    // The first match wins. A playlist always starts at its argument position, even over saved
    // state. Otherwise a saved video id resumes at its saved position. With no VIDEO_ID argument,
    // an intercepted link plays its v parameter; else the VIDEO_ID argument plays.
    if (playlistUri != null) {
      director.initPlaylist(playlistUri, arguments.getInt(PLAYLIST_POSITION), authenticate);
    } else if (savedInstanceState != null && savedInstanceState.getString(VIDEO_ID) != null) {
      director.initVideo(savedInstanceState.getString(VIDEO_ID), null,
          savedInstanceState.getInt(POSITION), authenticate);
    } else if (arguments.getString(VIDEO_ID) == null && link != null) {
      // Example: a link whose query is v=abc plays abc, while a link with no v parameter passes
      // null as the id.
      director.initVideo(link.getQueryParameter("v"));
    } else {
      director.initVideo(arguments.getString(VIDEO_ID), authenticate);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The id can be null before a video loads; onCreate then falls through to the arguments.
    outState.putString(VIDEO_ID, director.getCurrentVideoId());
    outState.putInt(POSITION, director.getCurrentVideoPosition());
  }

  @Override
  protected void onStop() {
    // The director hears of the stop before the controller's own stop handling.
    director.setStopped();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    director.release();
    super.onDestroy();
  }

  /** In landscape the related videos sit beside the player, in portrait under it. */
  public void onOrientationChanged(boolean landscape) {
    root.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    // Each column gets 0 along the root's axis and fills the other axis: side by side that is
    // width 0 and full height, stacked it is full width and height 0.
    for (View column : new View[] {main, related}) {
      ViewGroup.LayoutParams params = column.getLayoutParams();
      params.width = landscape ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
    }
    // The params are changed in place, so the root must be laid out again.
    root.requestLayout();
    // Portrait gets the minimal controller.
    controllerOverlay.setMinimal(!landscape);
  }

  /** Back leaves fullscreen first. */
  @Override
  protected boolean onBackPressed() {
    // Returning true tells the caller that back was used; false lets the caller handle back
    // itself.
    if (fullscreen) {
      director.setFullscreen(false);
      return true;
    }
    return false;
  }

  @Override
  protected void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.watch_menu, menu);
  }

  @Override
  protected void onPrepareOptionsMenu(Menu menu) {
    // Video actions stay disabled until onVideo. The favorite item also waits for a pending
    // favorite request to finish, and its title follows the favorite state.
    menu.setGroupEnabled(R.id.menu_video_actions, video != null);
    menu.findItem(R.id.menu_favorite)
        .setTitle(actionsHelper.isFavorite() ? R.string.unfavorite : R.string.favorite)
        .setEnabled(video != null && !actionsHelper.isFavoriteRequestPending());
  }

  @Override
  protected boolean onOptionsItemSelected(MenuItem item) {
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
      // Unhandled items go to the superclass; handled ones return true.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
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
    // Runs before each new video. With video null and the menu invalidated, the video actions are
    // disabled until onVideo.
    video = null;
    liveBadge.hide();
    infoHelper.showLoading();
    actionsHelper.reset();
    commentsHelper.reset();
    relatedHelper.reset();
    activity.invalidateOptionsMenu();
  }

  @Override
  public void onVideo(Video video) {
    this.video = video;
    infoHelper.reset(video);
    // The favorite's removal URI belongs to the video the screen was opened for.
    Bundle arguments = getArguments();
    // Example: opened for favorite abc, video abc gets the removal URI and any other id gets null.
    // Playlist and link arguments carry no VIDEO_ID, so they always get null.
    actionsHelper.reset(video, video.id.equals(arguments.getString(VIDEO_ID))
        ? arguments.getParcelable(UNFAVORITE_URI) : null);
    commentsHelper.reset(video);
    relatedHelper.reset(video);
    // Reruns onPrepareOptionsMenu, which now enables the video actions.
    activity.invalidateOptionsMenu();
  }

  @Override
  public void onBranding(Branding branding) {
    infoHelper.onBranding(branding);
    relatedHelper.onBranding(branding);
  }

  @Override
  public void onError(Exception exception) {
    // Failures show in the info panel as readable text, and its retry calls director.reinit.
    infoHelper.showError(ErrorHelper.humanize(activity, exception));
  }

  @Override
  public void onControllerShown() {
    // Outside fullscreen the action bar stays shown; in fullscreen it follows the controls.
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

  /** Fullscreen, the player fills the screen under the action bar, which comes with controls. */
  @Override
  public void onToggleFullscreen(boolean isFullscreen) {
    // The guard matters: a second enter would save the already zeroed padding in rootPaddingTop
    // and lose the real value.
    if (isFullscreen == fullscreen) {
      return;
    }
    fullscreen = isFullscreen;
    panel.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    related.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    player.getLayoutParams().height = isFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT
        : activity.getResources().getDimensionPixelSize(R.dimen.watch_tablet_player_height);
    if (isFullscreen) {
      // Saved only on entering, so leaving restores the padding from before fullscreen.
      rootPaddingTop = root.getPaddingTop();
    }
    root.setPadding(root.getPaddingLeft(), isFullscreen ? 0 : rootPaddingTop,
        root.getPaddingRight(), root.getPaddingBottom());
    ActionBar actionBar = getActionBar();
    if (isFullscreen) {
      actionBar.hide();
    } else {
      actionBar.show();
    }
  }
}
