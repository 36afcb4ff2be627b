/*
 * Drives one player screen from a video id or a playlist URI through to playback. A request chain
 * runs in order: fetch video metadata (after signing in when authenticate is set), fetch the live
 * event for live videos, fetch streams, request an ad for monetized videos, then load the ad or
 * the chosen stream into YouTubePlayer. The fetched Video and VideoStreams are cached and reused
 * when the same id is retried. Player messages arrive on playerHandler, which updates the
 * controller overlay, starts the video after an ad and moves to the next playlist entry when one
 * ends. Flags such as playingAd, stopped, stoppedOnAd and ended are shared between these callbacks
 * and the user-facing listener methods.
 */
package com.google.anqroid.youtube.core.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.AdsClient;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.StatsClient;
import com.google.anqroid.youtube.core.client.SubtitlesClient;
import com.google.anqroid.youtube.core.model.Branding;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Stream;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.VastAd;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.model.VideoStreams;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.ExternalIntents;
import com.google.anqroid.youtube.core.utils.SystemClock;
import com.google.anqroid.youtube.core.utils.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * A high-level controller for the video player and its associated overlays.
 * <p/>
 * Responsible for retrieving video information from the data API and making
 * playback decisions to initiate video playback.
 */
public class Director implements UserAuthorizer.Authenticatee, AdOverlay.Listener,
    ControllerOverlay.Listener, LiveOverlay.Listener, WarningHelper.Listener {
  private final YouTubePlayer player;
  private final Activity activity;
  private final UserAuthorizer userAuthorizer;
  private final Analytics analytics;
  private final Listener listener;
  private final ControllerOverlay controllerOverlay;
  private final String revShareClientId;
  private final GDataClient gdataClient;
  private final AdOverlay adOverlay;
  private final AutoplayHelper autoplayHelper;
  private final LiveOverlay liveOverlay;
  private final SubtitleHelper subtitleHelper;
  private final WarningHelper warningHelper;
  private final AdHelper adHelper;
  private final Tracker playerTracker;
  private final BrandingOverlay brandingOverlay;
  private final AdultContentHelper adultContentHelper;
  /**
   * Ids of every playlist entry loaded so far, appended page by page; playlistCurrentIndex indexes
   * into this list and is never reset except by initPlaylist.
   */
  private final List<String> playlistIds;

  /**
   * Set for a single video and for each playlist entry once chosen; reinit checks it before
   * playlistUri.
   */
  private String videoId;
  private int startPosition;
  private String streamParams;
  private Uri playlistUri;
  /**
   * Index of the current entry in playlistIds; holds startIndex - 1 until the first entry is
   * chosen, so the pre-increment in onPlaylistPageResponse lands on startIndex.
   */
  private int playlistCurrentIndex;
  private boolean playlistAutoSkip;
  private Uri playlistNextPageUri;
  /**
   * Selects the signed-in request variants for the video, its streams and playlist pages, which
   * use userAuth.
   */
  private boolean authenticate;
  /**
   * Tells onAuthenticated whether the pending sign-in was for a playlist page or for a video.
   */
  private boolean playlistPagePending;
  private Video video;
  /**
   * Kept across retries so onRetry, onReplay and makeStreamsRequest can skip the network; cleared
   * whenever a different video is fetched.
   */
  private VideoStreams videoStreams;
  /**
   * Compared by identity in brandingCallback so only the response for the most recent request
   * reaches the listener.
   */
  private GDataRequest lastBrandingRequest;
  private VastAd ad;
  private boolean playingAd;
  private boolean errorBeforePlaying;
  private UserAuth userAuth;
  private boolean hq;
  private volatile boolean ended;
  /**
   * Set by setStopped; while true, onVideoResponse shows the paused or ended state instead of
   * starting playback.
   */
  private boolean stopped;
  /**
   * True when playback was stopped during an ad, so onPlayPause restarts the whole chain from
   * startVideo.
   */
  private boolean stoppedOnAd;
  private boolean forceFullscreen;
  private boolean finishOnEnded;
  private Handler playerHandler;
  private com.google.anqroid.youtube.core.async.Callback<GDataRequest, Video> videoCallback;
  private com.google.anqroid.youtube.core.async.Callback<GDataRequest, VideoStreams>
      videoStreamsCallback;
  private com.google.anqroid.youtube.core.async.Callback<String, VastAd> adCallback;
  private com.google.anqroid.youtube.core.async.Callback<GDataRequest, Page<Video>> playlistCallback;
  private com.google.anqroid.youtube.core.async.Callback<GDataRequest, Branding> brandingCallback;
  private com.google.anqroid.youtube.core.async.Callback<GDataRequest, LiveEvent>
      liveEventCallback;

  public Director(YouTubePlayer player, Activity activity, SharedPreferences sharedPreferences,
      GDataClient gdataClient, AdsClient adsClient, StatsClient statsClient,
      SubtitlesClient subtitlesClient, UserAuthorizer userAuthorizer, Analytics analytics,
      String revShareClientId, Listener listener, ControllerOverlay controllerOverlay,
      BrandingOverlay brandingOverlay) {
    this.player = player;
    this.activity = activity;
    this.userAuthorizer = userAuthorizer;
    this.analytics = analytics;
    this.listener = listener;
    this.controllerOverlay = controllerOverlay;
    this.revShareClientId = revShareClientId;
    this.playlistAutoSkip = true;
    this.gdataClient = gdataClient;
    this.brandingOverlay = brandingOverlay;
    if (brandingOverlay != null) {
      player.addView(brandingOverlay.getView());
    }
    SubtitleOverlay subtitleOverlay = new SubtitleOverlay(activity);
    player.addView(subtitleOverlay);
    controllerOverlay.setListener(this);
    player.addView(controllerOverlay.getView());
    adOverlay = new AdOverlay(activity, this);
    player.addView(adOverlay);
    // HQ is on if the user preference asks for it, or if the network is fast and the device does
    // not look low end.
    hq = sharedPreferences.getBoolean("default_hq", false)
        || (Util.isFastNetwork(activity) && !Util.probablyLowEndDevice(activity));
    controllerOverlay.setHQ(hq);
    subtitleHelper = new SubtitleHelper(activity, sharedPreferences, player, subtitleOverlay,
        controllerOverlay, subtitlesClient);
    adultContentHelper = new AdultContentHelper(activity, this, sharedPreferences, userAuthorizer,
        gdataClient);
    warningHelper = new WarningHelper(activity, this,
        "warning_3d", activity.getString(R.string.player_warning_3d));
    Clock clock = new SystemClock();
    liveOverlay = new LiveOverlay(activity, clock, this);
    player.addView(liveOverlay);
    adHelper = new AdHelper(clock, sharedPreferences, adsClient, gdataClient);
    playerTracker = Tracker.newInstance(activity, analytics, statsClient);
    player.addListener(playerTracker);
    playlistIds = new LinkedList<String>();
    autoplayHelper = new AutoplayHelper(activity, clock);

    // initCallbacks creates playerHandler, so it must run before the handler is registered below;
    // otherwise a null listener would be added.
    initCallbacks();

    player.addListener(playerHandler);
  }

  /**
   * Repeats the last init with the stored arguments. Because videoId is checked first, once a
   * playlist entry has been chosen it is that entry that is retried; the playlist branch only runs
   * before any entry is chosen, and the + 1 undoes the - 1 in initPlaylist so the same index is
   * requested again.
   */
  public void reinit() {
    L.t();
    if (videoId != null) {
      initVideo(videoId, streamParams, startPosition, authenticate);
    } else if (playlistUri != null) {
      initPlaylist(playlistUri, playlistCurrentIndex + 1, authenticate);
    } else {
      L.w("can't retry");
    }
  }

  public void initVideo(String videoId) {
    initVideo(videoId, null, 0, false);
  }

  public void initVideo(String videoId, boolean authenticate) {
    initVideo(videoId, null, 0, authenticate);
  }

  public void initVideo(String videoId, String streamParams, int startPosition,
      boolean authenticate) {
    L.v(videoId);

    // video and videoStreams are left as they are here so makeVideoRequest can reuse them when the
    // id has not changed.
    this.videoId = videoId;
    this.startPosition = startPosition;
    this.authenticate = authenticate;
    this.streamParams = streamParams;
    this.lastBrandingRequest = null;
    ad = null;
    playingAd = false;
    errorBeforePlaying = false;

    player.stopVideo();
    if (brandingOverlay != null) {
      brandingOverlay.hide();
    }
    adOverlay.hide();
    liveOverlay.hide();
    listener.onReset();
    controllerOverlay.setHasNext(hasNext());
    controllerOverlay.setHasPrevious(hasPrevious());
    playerTracker.trackVideoInit();

    makeVideoRequest();
  }

  private void makeVideoRequest() {
    // A retry of the same id skips the metadata request and replays the cached response.
    if (video != null && video.id.equals(videoId)) {
      onVideoResponse(video);
    } else {
      controllerOverlay.showLoading();
      // Clearing the streams too keeps streams of the previous video from being reused by
      // makeStreamsRequest.
      video = null;
      videoStreams = null;
      if (authenticate) {
        // Sign-in completes in onAuthenticated, which then requests the video because this flag is
        // false.
        playlistPagePending = false;
        userAuthorizer.authenticate(activity, this);
      } else {
        gdataClient.requestVideo(GDataRequests.getVideoRequest(videoId), videoCallback);
      }
    }
  }

  private void onVideoResponse(Video video) {
    L.v(video.toString());

    this.video = video;
    boolean skip = false;

    // Checks run in order: unplayable, stopped by the lifecycle, 3D on a slow network (warning
    // first), adult content (confirmation first), else start right away.
    if (video.state != Video.State.PLAYABLE) {
      analytics.trackPlaybackEvent("PlayCannotProceeed", video, null);
      controllerOverlay.showErrorMessage(video.state.explanationId);
      errorBeforePlaying = true;
      skip = true;
    } else if (stopped) {
      if (ended) {
        controllerOverlay.showEnded();
      } else {
        controllerOverlay.showPaused();
      }
    } else if (video.is3d && !Util.isFastNetwork(activity)) {
      warningHelper.maybeShowWarning();
    } else if (video.adultContent) {
      adultContentHelper.init();
    } else {
      startVideo();
    }
    // The listener, subtitles and branding are updated even for an unplayable video, so its
    // details still show with the error.
    listener.onVideo(video);
    subtitleHelper.init(video);
    if (video.couldHaveBranding()) {
      lastBrandingRequest = GDataRequests.getBrandingRequest(video.owner);
      gdataClient.requestBranding(lastBrandingRequest, brandingCallback);
    } else {
      listener.onBranding(null);
    }
    // Skipping last means the next entry's initVideo clears lastBrandingRequest, so the branding
    // response for this video is then ignored.
    if (skip) {
      maybeSkipVideo();
    }
  }

  public void startVideo() {
    controllerOverlay.showLoading();
    // Live videos fetch their live event first to learn whether the event is upcoming.
    if (video.isLive()) {
      gdataClient.requestLiveEvent(GDataRequests.getLiveEventRequest(video.liveEventUri),
          liveEventCallback);
    } else {
      makeStreamsRequest();
    }
  }

  private void onLiveEventResponse(LiveEvent liveEvent) {
    // An upcoming event shows the live overlay instead of the controller; playback resumes through
    // onPlayLive.
    if (liveEvent.isUpcoming()) {
      controllerOverlay.hide();
      liveOverlay.init(liveEvent);
    } else {
      makeStreamsRequest();
    }
  }

  private void onLiveEventError() {
    // A failed live event lookup still tries to fetch streams rather than stopping.
    makeStreamsRequest();
  }

  @Override
  public void onPlayLive() {
    makeStreamsRequest();
  }

  private void makeStreamsRequest() {
    if (videoStreams != null) {
      onVideoStreamsResponse(videoStreams);
    } else {
      if (authenticate) {
        // The signed-in streams request needs userAuth, which onAuthenticated set before the video
        // arrived.
        gdataClient.requestMyStreams(
            GDataRequests.getMyStreamsRequest(video.id, userAuth), videoStreamsCallback);
      } else {
        gdataClient.requestStreams(GDataRequests.getStreamsRequest(video.id), videoStreamsCallback);
      }
    }
  }

  public void onVideoStreamsResponse(VideoStreams response) {
    videoStreams = response;
    // An ad is requested only for videos monetized in the device's country; otherwise the chain
    // goes straight on with no ad.
    if (adHelper != null && video.isMonetized(Util.getSystemCountryCode(activity))) {
      adHelper.setPreferHQ(hq);
      adHelper.request(video.id, adCallback);
    } else {
      onAdResponse(video.id, null);
    }
  }

  private void onVideoStreamsError(Exception exception) {
    errorBeforePlaying = true;
    controllerOverlay
        .showErrorMessage(ErrorHelper.humanize(activity, exception), false);
  }

  private void onAdResponse(String videoId, VastAd ad) {
    // The ad callback carries the video id, so a response that arrives after the user moved to
    // another video is dropped.
    if (video != null && video.id.equals(videoId)) {
      L.v(ad != null ? ad.toString() : null);
      this.ad = ad;
      // An ad without a stream URI counts as no ad and the video plays directly.
      if (ad != null && ad.streamUri != null) {
        playAd();
      } else {
        playVideo();
      }
    } else {
      L.w("ignoring late ad response");
    }
  }

  private void playAd() {
    // The ad is tracked with its own quality of UNKNOWN, separate from the later video stream.
    playerTracker.reset(video, ad, Stream.Quality.UNKNOWN);
    L.t();
    playingAd = true;
    controllerOverlay.setStyle(ControllerOverlay.Style.AD);
    adOverlay.setAd(ad);
    playerTracker.trackVideoPrepare(ad.streamUri);
    player.loadVideo(new Stream(ad.streamUri, Stream.Quality.UNKNOWN));
  }

  public boolean isPlayingAd() {
    return playingAd;
  }

  private void onAdEnded(boolean stopped) {
    playingAd = false;
    stoppedOnAd = stopped;
    adOverlay.hide();
    // A finished or failed ad continues into the video; a stopped ad waits for onPlayPause, which
    // restarts from startVideo.
    if (!stopped) {
      adHelper.onAdEnded();
      playerTracker.trackVideoInit();
      playVideo();
    }
  }

  private void playVideo() {
    L.t();
    // hq picks between the two streams; either may be null, which leads to the no-stream error
    // below.
    Stream stream = hq ? videoStreams.hi : videoStreams.lo;
    // Clearing the ad first means the tracker is reset for the video alone.
    ad = null;
    if (stream != null) {
      playerTracker.reset(video, ad, stream.quality);
      // Extra parameters are added in order, e.g. a URI of v?a=1 with client id C and streamParams
      // b=2 becomes v?a=1&androidcid=C&b=2; streamParams is appended as raw text after an
      // ampersand.
      if (revShareClientId != null) {
        Uri streamUri = stream.uri.buildUpon()
            .appendQueryParameter("androidcid", revShareClientId).build();
        stream = stream.buildUpon().uri(streamUri).build();
      }
      if (!TextUtils.isEmpty(streamParams)) {
        Uri streamUri = Uri.parse(stream.uri.toString() + "&" + streamParams);
        stream = stream.buildUpon().uri(streamUri).build();
      }
      if (video.isLive()) {
        controllerOverlay.setStyle(ControllerOverlay.Style.LIVE);
        playerLoad(stream);
      } else {
        controllerOverlay.setStyle(video.isMovie() ?
            ControllerOverlay.Style.MOVIE : ControllerOverlay.Style.YOUTUBE);
        controllerOverlay.setSupportsQualityToggle(videoStreams.supportsQualityToggle);
        controllerOverlay.setHQ(hq);
        playerLoad(stream);
      }
    } else {
      errorBeforePlaying = true;
      analytics.trackPlaybackEvent("PlayErrorNoStream", video, Stream.Quality.UNKNOWN);
      controllerOverlay.showErrorMessage(R.string.player_no_stream);
      maybeSkipVideo();
    }
  }

  private void playerLoad(Stream stream) {
    playerTracker.trackVideoPrepare(stream.uri);
    // Playlist entries always start at the beginning, live streams use their own load call, and
    // only a positive startPosition is passed as a resume point.
    if (playlistUri != null) {
      player.loadVideo(stream, 0);
    } else if (video.isLive()) {
      player.loadLiveVideo(stream);
    } else if (startPosition > 0) {
      player.loadVideo(stream, startPosition);
    } else {
      player.loadVideo(stream);
    }
  }

  private void onVideoStarted() {
    // Runs once per playback start, because playerHandler's started flag gates it.
    autoplayHelper.track(video);
  }

  private void onVideoEnded() {
    // Order of outcomes: finish the activity if asked to, else move to the next playlist entry,
    // else show the end state.
    ended = true;
    if (finishOnEnded) {
      activity.finish();
    } else if (hasNext()) {
      if (autoplayHelper.autoplayAllowed()) {
        // Autoplay turns auto-skip back on, so later unplayable entries are skipped without user
        // action.
        playlistAutoSkip = true;
        onNextInternal();
      } else {
        autoplayHelper.showReasonToast();
        activity.finish();
      }
    } else {
      if (video.isLive()) {
        controllerOverlay.showPaused();
      } else {
        controllerOverlay.showEnded();
      }
      // Leaves fullscreen at the end unless the host forced it.
      if (!forceFullscreen) {
        setFullscreen(false);
      }
    }
  }

  @Override
  public void onRetry() {
    playerTracker.trackVideoInit();
    // No streams means the failure happened before streams loaded, so the chain restarts at
    // startVideo; otherwise the cached streams are played again without a new ad request.
    if (videoStreams == null) {
      startVideo();
    } else {
      playVideo();
    }
  }

  @Override
  public void onReplay() {
    L.t();
    controllerOverlay.resetTime();
    playerTracker.trackVideoInit();
    ended = false;
    // After setStopped the stream must be loaded again; otherwise the loaded stream is only
    // resumed from the start.
    if (stopped) {
      stopped = false;
      playVideo();
    } else {
      playerTracker.trackStarted();
      player.playVideo();
    }
  }

  public void togglePlay() {
    L.t();
    if (player.isPlaying()) {
      player.pauseVideo();
    } else {
      player.playVideo();
    }
  }

  public void pause() {
    L.t();
    if (player.isPlaying()) {
      player.pauseVideo();
    }
  }

  /**
   * Errors in the video or playlist request leave nothing to play, so the controller is hidden and
   * the host is told.
   */
  private void onInitError(Exception exception) {
    listener.onError(exception);
    controllerOverlay.hide();
  }

  // UserAuthorizer.Authenticatee

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    this.userAuth = userAuth;
    // One authentication callback serves both flows; playlistPagePending tells whether the
    // pending request was for a playlist page or for a video, which may be a playlist entry.
    if (playlistPagePending) {
      gdataClient.requestMyPlaylistVideos(
          GDataRequests.getMyPlaylistVideosRequest(getPlaylistUri(),
              userAuth), playlistCallback);
    } else {
      gdataClient.requestMyVideo(
          GDataRequests.getMyVideoRequest(videoId, userAuth),
          videoCallback);
    }
  }

  @Override
  public void onAuthenticationError(Exception exception) {
    // Used for both video and playlist sign-in; either failure ends the activity.
    L.e("error authenticating for playlist request", exception);
    activity.finish();
  }

  @Override
  public void onNotAuthenticated() {
    activity.finish();
  }

  // Playlist-related

  public void initPlaylist(Uri playlistUri, int startIndex, boolean authenticate) {
    L.v(playlistUri.toString());

    // Single-video state is cleared so reinit and makeVideoRequest do not reuse a previous video.
    videoId = null;
    startPosition = 0;
    streamParams = null;
    video = null;
    videoStreams = null;
    lastBrandingRequest = null;
    ad = null;
    this.playlistUri = playlistUri;
    // For example startIndex 0 stores -1, and the first page response increments it to 0.
    this.playlistCurrentIndex = startIndex - 1;
    this.authenticate = authenticate;
    this.playlistNextPageUri = null;
    this.playlistIds.clear();

    makePlaylistPageRequest();

    // Called after the request is started; when not signed in, the page response is handled later
    // through playlistCallback.
    controllerOverlay.resetTime();
  }

  private Uri getPlaylistUri() {
    // After the first page, requests follow the next-page URI returned by the previous response.
    return playlistNextPageUri != null ? playlistNextPageUri : playlistUri;
  }

  private void makePlaylistPageRequest() {
    if (authenticate) {
      playlistPagePending = true;
      userAuthorizer.authenticate(activity, this);
    } else {
      gdataClient.requestPlaylistVideos(
          GDataRequests.getPlaylistVideosRequest(getPlaylistUri()), playlistCallback);
    }
  }

  private void onPlaylistPageResponse(Page<Video> response) {
    // Worked case with 25 entries per page and startIndex 30: the index starts at 29; after page
    // one 29 < 24 fails and page two is requested; after page two 29 < 49 holds and entry 30 is
    // initialized.
    playlistNextPageUri = response.nextUri;
    for (Video video : response) {
      playlistIds.add(video.id);
    }
    if (playlistIds.size() > 0) {
      if (playlistCurrentIndex < playlistIds.size() - 1) {
        initVideo(playlistIds.get(++playlistCurrentIndex), authenticate);
      } else if (playlistNextPageUri != null) {
        makePlaylistPageRequest();
      } else {
        // The wanted index is past the last page.
        activity.finish();
      }
    } else {
      activity.finish();
    }
  }

  private boolean hasNext() {
    // True if a loaded entry follows the current one or another page exists; for example index 4
    // with 5 ids and no next page gives false.
    return playlistUri != null && (playlistCurrentIndex < playlistIds.size() - 1
        || playlistNextPageUri != null);
  }

  private boolean hasPrevious() {
    // Only looks back within loaded ids; a single video keeps the default index of 0, so this is
    // false.
    return playlistCurrentIndex > 0;
  }

  private void maybeSkipVideo() {
    // Auto-skip stays off after the user presses next or previous, so an entry the user chose
    // shows its error instead of being skipped.
    if (playlistAutoSkip && hasNext()) {
      Toast.makeText(activity, R.string.player_skipping, Toast.LENGTH_LONG).show();
      onNextInternal();
    }
  }

  // AdOverlay.Listener

  @Override
  public void onAdClickthrough() {
    // The ad is counted as ended and the clickthrough is pinged before leaving for the
    // clickthrough URI.
    if (ad.clickthroughUri != null) {
      adHelper.onAdEnded();
      playerTracker.pingClickthrough();
      ExternalIntents.viewUri(activity, ad.clickthroughUri);
    }
  }

  // ControllerOverlay.Listener

  @Override
  public void onPlayPause() {
    // A stop during an ad restarts from startVideo; a stop during the video reloads the stream if
    // streams exist, else restarts the chain.
    if (stoppedOnAd) {
      startVideo();
    } else if (stopped) {
      if (videoStreams == null) {
        startVideo();
      } else {
        playVideo();
      }
    } else if (player.isPlaying()) {
      player.pauseVideo();
    } else {
      player.playVideo();
    }
    // Both flags are cleared after any branch, so the next press simply toggles play and pause.
    stopped = false;
    stoppedOnAd = false;
  }

  @Override
  public void onSeekStart() {
    player.pauseVideo();
  }

  @Override
  public void onSeekEnd(int time) {
    // Playback resumes after a seek even if it was paused before onSeekStart.
    player.seekTo(time);
    player.playVideo();
  }

  @Override
  public void onNext() {
    // Clears stopped so the next entry starts playing instead of showing a paused state.
    playlistAutoSkip = false;
    stopped = false;
    onNextInternal();
  }

  private void onNextInternal() {
    // Mirrors hasNext; when the loaded ids run out, the next page is fetched and
    // onPlaylistPageResponse advances the index.
    if (playlistCurrentIndex < playlistIds.size() - 1) {
      analytics.trackEvent("Next");
      controllerOverlay.resetTime();
      initVideo(playlistIds.get(++playlistCurrentIndex), authenticate);
    } else if (playlistNextPageUri != null) {
      analytics.trackEvent("Next");
      controllerOverlay.resetTime();
      makePlaylistPageRequest();
    }
  }

  @Override
  public void onPrevious() {
    playlistAutoSkip = false;
    stopped = false;
    // Going back only moves within ids already loaded and never requests an earlier page.
    if (playlistCurrentIndex > 0) {
      analytics.trackEvent("Previous");
      controllerOverlay.resetTime();
      initVideo(playlistIds.get(--playlistCurrentIndex), authenticate);
    }
  }

  @Override
  public void onHQ() {
    // Ignored until streams are loaded, since there is nothing to switch between.
    if (videoStreams == null) {
      return;
    }
    hq = !hq;
    analytics.trackEvent("HQ", hq ? "On" : "Off");
    playerTracker.trackVideoInit();
    // The new stream resumes at the current position.
    Stream stream = hq ? videoStreams.hi : videoStreams.lo;
    playerTracker.trackVideoPrepare(stream.uri);
    player.loadVideo(stream, player.getCurrentPosition());
    controllerOverlay.setHQ(hq);
  }

  @Override
  public void onCC() {
    analytics.trackEvent("CC");
    // Needs a loaded video, since subtitle tracks are chosen for its id.
    subtitleHelper.showTrackSelector(video.id);
  }

  @Override
  public void onToggleFullscreen(boolean isCurrentFullscreen) {
    listener.onToggleFullscreen(isCurrentFullscreen);
  }

  @Override
  public void onHidden() {
    listener.onControllerHidden();
  }

  @Override
  public void onShown() {
    listener.onControllerShown();
  }

  // Dialogs

  public Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // Unknown ids fall through and return null.
    switch (id) {
      case AdultContentHelper.DIALOG_SIGN_IN:
      case AdultContentHelper.DIALOG_CONFIRM:
      case AdultContentHelper.DIALOG_REFUSED:
        dialog = adultContentHelper.onCreateDialog(id);
        break;
      case UserAuthorizer.DIALOG_SIGN_IN:
        dialog = userAuthorizer.onCreateDialog(activity);
        break;
    }
    return dialog;
  }

  // Configuration/orientation management

  public void onConfigurationChanged(Configuration newConfig) {
    // Portrait shows the minimal controls and leaves fullscreen; any other orientation goes
    // fullscreen.
    boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    controllerOverlay.setMinimal(portrait);
    controllerOverlay.setFullscreen(!portrait);
  }

  // WarningHelper.Listener

  @Override
  public void onWarningAccepted(WarningHelper warningHelper) {
    // Continues the same order as onVideoResponse after the 3D check: the adult content
    // confirmation, else start.
    if (video.adultContent) {
      adultContentHelper.init();
    } else {
      startVideo();
    }
  }

  @Override
  public void onWarningDeclined(WarningHelper warningHelper) {
    activity.finish();
  }

  // Lifecycle

  public void setStopped() {
    stopped = true;
    // Recording a stop during an ad lets onPlayPause and onAdEnded tell it apart from a stop
    // during the video.
    if (playingAd) {
      stoppedOnAd = true;
    }
  }

  public void release() {
    player.release();
    playerTracker.release();
  }

  public void showPlayerBranding() {
    if (brandingOverlay != null) {
      brandingOverlay.show();
    }
  }

  // Fullscreen

  public void setFullscreen(boolean isFullscreen) {
    // Updates the overlay, then notifies the host through the same path as the overlay's own
    // toggle.
    controllerOverlay.setFullscreen(isFullscreen);
    onToggleFullscreen(isFullscreen);
  }

  public void setForceFullscreen(boolean forceFullscreen) {
    this.forceFullscreen = forceFullscreen;
    if (forceFullscreen) {
      setFullscreen(true);
    }
    // When forced, the toggle button is hidden and onVideoEnded keeps fullscreen.
    controllerOverlay.setShowFullscreen(!forceFullscreen);
  }

  public void setFinishOnEnded(boolean finishOnEnded) {
    this.finishOnEnded = finishOnEnded;
  }

  public String getCurrentVideoId() {
    return videoId;
  }

  public int getCurrentVideoPosition() {
    // While an ad plays, the player position belongs to the ad, so 0 is reported for the video.
    return playingAd ? 0 : player.getCurrentPosition();
  }

  // Initialization

  private void initCallbacks() {
    // Each async result is routed into one step of the request chain; the video callback starts it
    // and the others continue it.
    videoCallback = new ActivityCallback<>(activity,
        new com.google.anqroid.youtube.core.async.Callback<GDataRequest, Video>() {
      @Override
      public void onResponse(GDataRequest request, Video video) {
        onVideoResponse(video);
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        analytics.trackPlaybackEvent("PlayErrorGData", video, Stream.Quality.UNKNOWN);
        L.e("Error loading video [request=" + request + "]", exception);
        onInitError(exception);
      }
    });
    videoStreamsCallback = new ActivityCallback<>(activity,
        new com.google.anqroid.youtube.core.async.Callback<GDataRequest, VideoStreams>() {
      @Override
      public void onResponse(GDataRequest request, VideoStreams videoStreams) {
        onVideoStreamsResponse(videoStreams);
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        L.e("Error loading video streams [request=" + request.uri + "]");
        onVideoStreamsError(exception);
      }
    });
    adCallback = new ActivityCallback<>(activity,
        new com.google.anqroid.youtube.core.async.Callback<String, VastAd>() {
      @Override
      public void onResponse(String videoId, VastAd ad) {
        onAdResponse(videoId, ad);
      }

      @Override
      public void onError(String videoId, Exception exception) {
        // Suppress ad-related errors
        L.e("Error loading ad [request=" + videoId + "]", exception);
        // Ad errors are treated as no ad, so the video still plays.
        onAdResponse(videoId, null);
      }
    });
    playlistCallback = new ActivityCallback<>(activity,
        new com.google.anqroid.youtube.core.async.Callback<GDataRequest, Page<Video>>() {
      @Override
      public void onResponse(GDataRequest request, Page<Video> page) {
        onPlaylistPageResponse(page);
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        L.e("Error loading playlist page [request=" + request + "]", exception);
        onInitError(exception);
      }
    });
    brandingCallback = new ActivityCallback<>(activity,
        new com.google.anqroid.youtube.core.async.Callback<GDataRequest, Branding>() {
      @Override
      public void onResponse(GDataRequest request, Branding branding) {
        // Responses for superseded requests are dropped; the field is cleared so a repeated
        // response is not delivered twice.
        if (request == lastBrandingRequest) {
          listener.onBranding(branding);
          lastBrandingRequest = null;
        }
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        L.e("Couldn't retrieve branding info from [uri=" + request.uri + "]", exception);
        if (request == lastBrandingRequest) {
          listener.onBranding(null);
          lastBrandingRequest = null;
        }
      }
    });
    liveEventCallback = new ActivityCallback<>(activity,
        new com.google.anqroid.youtube.core.async.Callback<GDataRequest, LiveEvent>() {
      @Override
      public void onResponse(GDataRequest request, LiveEvent liveEvent) {
        onLiveEventResponse(liveEvent);
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        onLiveEventError();
      }
    });
    playerHandler = new Handler() {
      // Tracks whether the current playback has started; it belongs to the handler, not to any one
      // video.
      private boolean started;

      @Override
      public void handleMessage(Message msg) {
        // Overlay state is updated for every message, before the started gate below.
        switch (msg.what) {
          case YouTubePlayer.MSG_STOPPED:
          case YouTubePlayer.MSG_PAUSED:
            // Keeps an error shown before playback from being replaced by the paused state.
            if (!errorBeforePlaying) {
              controllerOverlay.showPaused();
            }
            break;
          case YouTubePlayer.MSG_PLAYING:
          case YouTubePlayer.MSG_BUFFERED:
          case YouTubePlayer.MSG_SEEKED:
            controllerOverlay.showPlaying();
            break;
          case YouTubePlayer.MSG_ENDED:
            controllerOverlay.showEnded();
            break;
          case YouTubePlayer.MSG_ERROR:
            handlePlayerError(msg.arg1, msg.arg2);
            break;
          case YouTubePlayer.MSG_LOADING:
            controllerOverlay.showLoading();
            break;
          case YouTubePlayer.MSG_PROGRESS:
            controllerOverlay.setTimes(msg.arg1, (Integer) msg.obj, msg.arg2);
            break;
        }

        // Until MSG_STARTED or MSG_PLAYING arrives, every other message returns here, so ad-end and
        // video-end handling never run for a playback that has not started.
        if (!started) {
          switch (msg.what) {
            case YouTubePlayer.MSG_STARTED:
            case YouTubePlayer.MSG_PLAYING:
              started = true;
              onVideoStarted();
              break;
            default:
              return;
          }
        } else {
          // A stop, end or error clears started, so the next MSG_STARTED or MSG_PLAYING counts as a
          // fresh start and calls onVideoStarted again.
          switch (msg.what) {
            case YouTubePlayer.MSG_STOPPED:
            case YouTubePlayer.MSG_ENDED:
            case YouTubePlayer.MSG_ERROR:
              started = false;
              break;
          }
        }

        // The same stop, end or error message ends the ad while an ad is playing, and only an end
        // counts for the video.
        if (playingAd) {
          switch (msg.what) {
            case YouTubePlayer.MSG_STOPPED:
            case YouTubePlayer.MSG_ENDED:
            case YouTubePlayer.MSG_ERROR:
              // MSG_STOPPED means the ad was stopped rather than finished
              onAdEnded(msg.what == YouTubePlayer.MSG_STOPPED);
              break;
          }
        } else {
          switch (msg.what) {
            case YouTubePlayer.MSG_ENDED:
              onVideoEnded();
              break;
          }
        }
      }

      private void handlePlayerError(int type, int extra) {
        // Defaults to a generic, retryable message; a missing network is checked first and
        // overrides the error codes.
        int messageId = R.string.player_error;
        boolean retryable = true;
        if (!Util.isNetworkAvailable(activity)) {
          messageId = R.string.player_no_network;
        } else if (type == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
          // Only the listed extra codes change the message; of these, only an unsupported format
          // is not retryable.
          switch (extra) {
            case -1003:
            case -1002:
              messageId = R.string.player_error_connect;
              break;
            case -1005:
            case MediaPlayer.MEDIA_ERROR_IO:
              messageId = R.string.player_error_connection_lost;
              break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
              messageId = R.string.player_error_unsupported;
              retryable = false;
              break;
          }
        }
        controllerOverlay.showErrorMessage(messageId, retryable);
      }
    };
  }

  /**
   * Events from Director to the host screen: video details, branding (null when none), init
   * errors, controller visibility, reset before a new video and fullscreen changes.
   */
  public interface Listener {

    public void onVideo(Video video);

    public void onBranding(Branding branding);

    public void onError(Exception exception);

    public void onControllerShown();

    public void onControllerHidden();

    public void onReset();

    public void onToggleFullscreen(boolean isFullscreen);

  }
}
