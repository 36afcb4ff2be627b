/*
 * Reports playback of videos and their ads as analytics events and ping requests, all handled on
 * one looper thread that newInstance starts. Player messages and three internal commands for
 * reset, release and clickthrough are queued to handleMessage, so the video, ad, elapsed time and
 * counters change on that thread. While an ad plays, progress drives quartile pings and end or
 * stop ping the ad's URIs; otherwise events go to Analytics, and claimed videos also get up to
 * three timed pings. A reset must precede player events, and trackVideoInit and trackVideoPrepare
 * must precede the video's MSG_STARTED.
 */
package com.google.anqroid.youtube.core.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.client.StatsClient;
import com.google.anqroid.youtube.core.model.Stream;
import com.google.anqroid.youtube.core.model.VastAd;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Util;

import java.security.SecureRandom;

/**
 * Tracks video playback
 */
public class Tracker extends Handler
    implements com.google.anqroid.youtube.core.async.Callback<Uri, Void> {

  private static final Uri STATS_BASE_URI = Uri.parse("http://video.google.com/s");
  private static final Uri CVSS_BASE_URI = Uri.parse("http://s2.youtube.com/s?ns=yt");
  /**
   * Format tags that inferITag recognises, tried in this order.
   */
  private static final String[] ITAG_CANDIDATES = {"17", "18", "22", "36", "61", "63"};

  /**
   * Source of the random bytes behind both playback ids.
   */
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  private final String version;
  private final Analytics analytics;
  private final StatsClient statsClient;

  // the video to be tracked if playback is happening
  private Video video;
  // the ad to be tracked if ad playback is happening
  private VastAd ad;
  private Stream.Quality quality;
  /**
   * Whole seconds from the latest progress message, reported with error and stop events.
   */
  private int elapsed;
  /**
   * Set when playback ends so the stop that follows is not reported again; cleared by that stop or
   * by the next start.
   */
  private boolean playerClosed;

  /**
   * True only while an ad with a stream is playing; every player message branches on it.
   */
  private boolean playingAd;
  /**
   * Copied from video.claimed on each reset; the timed pings are sent only while it is true.
   */
  private boolean trackingPlayback;
  String cvssPlaybackId;
  /**
   * Next timed ping, 1 to 3; at 4 all are sent until a replay or reset sets it back to 1.
   */
  private int nextTrackingPoint;
  /**
   * Lowest ad quartile not yet pinged; 5 marks that the close ping was sent.
   */
  private int nextQuartile;

  // the playback ID for all tracking pings for a given video watch
  private String vssPlaybackId;
  private long videoRequestTimestamp;
  private Uri videoStreamUri;

  public Tracker(Context context, Analytics analytics, StatsClient statsClient) {
    this.analytics = Preconditions.checkNotNull(analytics);
    this.statsClient = Preconditions.checkNotNull(statsClient);

    // Worked: version code 5 on SDK 8 gives 5_8, sent as the av parameter.
    this.version = Util.getAppVersionCode(context) + "_" + Build.VERSION.SDK_INT;
  }

  /**
   * Called when a new playback is requested or player is being reset.
   */
  public void reset(Video video, VastAd ad, Stream.Quality quality) {
    // Queued rather than applied, so the change lands on the tracker thread in order with player
    // messages.
    sendMessage(obtainMessage(101, new Object [] { video, ad, quality }));
  }

  void doReset(Video video, VastAd ad, Stream.Quality quality) {
    this.video = video;
    this.quality = quality;
    // A claimed video gets a fresh playback id and restarts its timed pings at point 1.
    trackingPlayback = video.claimed;
    if (trackingPlayback) {
      doResetForReplay();
    }
    this.ad = ad;
    // An ad without a stream is not treated as playing, but MSG_STARTED still pings its impression.
    playingAd = (ad != null && ad.streamUri != null);
    // Quartile pinging restarts at 1 on every reset, ad or not.
    nextQuartile = 1;
  }

  private void doResetForReplay() {
    cvssPlaybackId = newPlaybackId();
    nextTrackingPoint = 1;
  }

  public void release() {
    // Handled on the tracker thread, where it stops the looper and drops queued messages.
    sendEmptyMessage(102);
  }

  /**
   * Pings the clickthrough tracking URI.
   */
  public void pingClickthrough() {
    sendEmptyMessage(103);
  }

  @Override
  public void handleMessage(Message msg) {
    switch(msg.what) {
      case YouTubePlayer.MSG_ERROR:
        if (playingAd) {
          // The close ping is sent at most once; nextQuartile 5 records that it went out.
          if (nextQuartile != 5) {
            ping(ad.closePingUri);
            nextQuartile = 5;
          }
          playingAd = false;
          // With playingAd cleared, later messages are treated as video events.
          analytics.trackEvent("AdPlayError", null, elapsed);
        } else if (msg.obj != null) {
          analytics.trackPlaybackEvent("PlayErrorException", video, quality, elapsed);
        } else if (msg.arg1 == MediaPlayer.MEDIA_ERROR_UNKNOWN && msg.arg2 != 0) {
          analytics.trackPlaybackEvent("PlayErrorMediaUnknown" + msg.arg2, video, quality, elapsed);
        } else {
          analytics.trackPlaybackEvent("PlayError" + msg.arg1, video, quality, elapsed);
        }
        break;
      case YouTubePlayer.MSG_STARTED:
        if (playingAd || (ad != null && ad.streamUri == null)) {
          ping(ad.impressionUri);
        }
        // The prepared ping and the PlayStarted event go out only for the video's start, never an
        // ad's.
        if (!playingAd) {
          trackPrepared();
          trackStarted();
        }
        // Reset play ended flag
        playerClosed = false;
        break;
      case YouTubePlayer.MSG_STOPPED:
        if (playingAd) {
          ping(ad.closePingUri);
        } else {
          if (!playerClosed) {
            analytics.trackPlaybackEvent("PlayStopped", video, quality, elapsed);
          } else {
            // Player was closed before, so don't track again and reset flag.
            playerClosed = false;
          }
        }
        break;
      case YouTubePlayer.MSG_ENDED:
        if (playingAd) {
          ping(ad.completePingUri);
          // Clearing playingAd makes the next MSG_STARTED count as the video's start.
          playingAd = false;
        } else {
          analytics.trackPlaybackEvent("PlayEnded", video, quality);
          if (trackingPlayback) {
            // A claimed video that ends gets a new playback id, so a replay counts as a new watch
            // with pings from point 1.
            doResetForReplay();
          }
        }
        // Set player closed, so we don't re-track the stopped state after closing.
        playerClosed = true;
        break;
      case YouTubePlayer.MSG_PROGRESS:
        int ms = msg.arg1;
        elapsed = ms / 1000;
        if (playingAd) {
          // Ad progress messages must carry the ad duration in ms as an Integer in obj.
          int duration = (Integer) msg.obj;
          int quartile = safeGetQuartile(ms, duration);
          // Worked: with duration 30000 and progress 16000 the quartile is 2; from nextQuartile 1
          // the loop tries the midpoint URI and falls back to the first quartile only if it is
          // null, so each message sends at most one quartile ping. nextQuartile then becomes 3.
          // Quartile 4 maps to no URI, so the loop moves on to 3 if that one is still due.
          if (quartile >= nextQuartile) {
            for (int i = quartile; i >= nextQuartile; i--) {
              Uri pingUri = getQuartilePingUri(i);
              if (ping(pingUri)) {
                break;
              }
            }
            nextQuartile = quartile + 1;
          }
        } else if (trackingPlayback) {
          // One point per message: point 1 on the first progress, 2 from 20 s, 3 from 30 s; if the
          // first message already reads 25000 ms, point 1 goes now and point 2 on the next
          // message.
          if ((nextTrackingPoint == 1 && ms >= 0) || (nextTrackingPoint == 2 && ms >= 20000)
              || (nextTrackingPoint == 3 && ms >= 30000)) {
            Uri pingUri = getCvssPingUri(video.id, cvssPlaybackId, nextTrackingPoint, ms);
            ping(pingUri);
            nextTrackingPoint++;
          }
        }
        break;
      case 101:
        // The reset message carries video, ad and quality in that array order.
        Video v = (Video) ((Object [])msg.obj)[0];
        VastAd a = (VastAd) ((Object [])msg.obj)[1];
        Stream.Quality q = (Stream.Quality) ((Object [])msg.obj)[2];
        doReset(v, a , q);
        break;
      case 102:
        Looper.myLooper().quit();
        removeCallbacksAndMessages(null);
        break;
      case 103:
        if (playingAd) {
          // A clickthrough outside ad playback is ignored.
          ping(ad.clickthroughPingUri);
        }
        break;
    }
  }

  /**
   * Integer division: 4 * 16000 / 30000 gives 2, and progress at the full duration gives 4.
   */
  static int safeGetQuartile(int progress, int duration) {
    // guards against a zero or negative duration
    return duration > 0 ? 4 * progress / duration : 0;
  }

  /**
   * Returns null for any quartile other than 1 to 3, including 4.
   */
  private Uri getQuartilePingUri(int quartile) {
    Uri pingUri = null;
    switch (quartile) {
      case 1:
        pingUri = ad.firstQuartilePingUri;
        break;
      case 2:
        pingUri = ad.midpointPingUri;
        break;
      case 3:
        pingUri = ad.thirdQuartilePingUri;
        break;
    }
    return pingUri;
  }

  /**
   * Returns whether a request was sent; the quartile loop stops at the first URI that exists.
   * Replies come back to onResponse and onError here.
   */
  private boolean ping(Uri uri) {
    final boolean pinged;
    if (uri != null) {
      L.d("Pinging " + uri);
      statsClient.ping(uri, this);
      pinged = true;
    } else {
      pinged = false;
    }
    return pinged;
  }

  static Uri getCvssPingUri(String videoId, String playbackId, int trackPoint,
      int currentMediaTime) {
    // Start and end time are both the current position; 20000 ms becomes 20.0.
    String mediaTimeAsString = formatToSeconds(currentMediaTime);
    Uri.Builder builder = CVSS_BASE_URI.buildUpon();
    builder.appendQueryParameter("docid", videoId);
    builder.appendQueryParameter("plid", playbackId);
    builder.appendQueryParameter("ps", "android");
    builder.appendQueryParameter("yttk", "1");
    builder.appendQueryParameter("st", mediaTimeAsString);
    builder.appendQueryParameter("et", mediaTimeAsString);
    builder.appendQueryParameter("el", "detailpage");
    builder.appendQueryParameter("ctp", Integer.toString(trackPoint));
    return builder.build();
  }

  private static String newPlaybackId() {
    // 12 bytes encode to 16 Base64 characters, with no line terminator.
    byte[] playbackIdBytes = new byte[12];
    SECURE_RANDOM.nextBytes(playbackIdBytes);
    return Base64.encodeToString(playbackIdBytes, Base64.NO_WRAP);
  }

  // Callback methods

  public void onError(Uri request, Exception exception) {
    L.d("Ping failed " + request, exception);
  }

  public void onResponse(Uri request, Void response) {}

  // Playback tracking

  public void trackVideoInit() {
    vssPlaybackId = newPlaybackId();
    // Starts the latency clock and a new playback id for the prepared ping.
    videoRequestTimestamp = System.currentTimeMillis();
  }

  public void trackVideoPrepare(Uri streamUri) {
    videoStreamUri = streamUri;
  }

  public void trackPrepared() {
    // Latency in ms from trackVideoInit to the start, sent in seconds as rt.
    long latency = System.currentTimeMillis() - videoRequestTimestamp;
    Uri uri = getVssPingUri(video.id, video.duration, videoStreamUri, latency, vssPlaybackId,
        version);
    ping(uri);
  }

  public void trackStarted() {
    analytics.trackPlaybackEvent("PlayStarted", video, quality, video.duration);
  }

  private static Uri getVssPingUri(String videoId, long videoDuration, Uri videoStreamUri,
      long latency, String plid, String version) {
    Uri.Builder builder = STATS_BASE_URI.buildUpon();
    builder.appendQueryParameter("docid", videoId);
    builder.appendQueryParameter("ns", "yt");
    builder.appendQueryParameter("len", Long.toString(videoDuration));
    builder.appendQueryParameter("el", "detailpage");
    builder.appendQueryParameter("ps", "android");
    builder.appendQueryParameter("rt", formatToSeconds(latency));
    builder.appendQueryParameter("playback", "1");
    builder.appendQueryParameter("plid", plid);
    builder.appendQueryParameter("av", version);
    // When no known tag is found the fmt parameter is left out and a warning is logged.
    String iTag = inferITag(videoStreamUri);
    if (TextUtils.isEmpty(iTag)) {
      L.w("Unable to infer iTag [videoId=" + videoId + ", streamUri=" + videoStreamUri + "]");
    } else {
      builder.appendQueryParameter("fmt", iTag);
    }
    return builder.build();
  }

  private static String inferITag(Uri streamUri) {
    // Try to obtain from path first
    String encodedPath = streamUri.getEncodedPath();
    String queryItag = streamUri.getQueryParameter("itag");
    if (!TextUtils.isEmpty(encodedPath)) {
      for (String candidate : ITAG_CANDIDATES) {
        if (encodedPath.contains("itag/" + candidate)) {
          return candidate;
        }
      }
    }

    if (!TextUtils.isEmpty(queryItag)) {
      for (String candidate : ITAG_CANDIDATES) {
        if (candidate.equals(queryItag)) {
          return candidate;
        }
      }
    }
    return null;
  }

  private static String formatToSeconds(long ms) {
    float value = (float) ms / 1000f;
    // One decimal place in the default locale; 1234 ms gives 1.2.
    return String.format("%.1f", value);
  }

  /**
   * Creates and starts a new tracker thread and returns the Handler on that thread.
   */
  public static Tracker newInstance(final Context context, final Analytics analytics,
      final StatsClient statsClient) {
    // A one-element array lets the thread hand its Tracker back to the caller.
    final Tracker[] tracker = new Tracker[1];
    final ConditionVariable conditionVariable = new ConditionVariable(false);
    new Thread() {
      @Override
      public void run() {
        Looper.prepare();
        // Built after Looper.prepare so the Handler binds to this thread's looper.
        tracker[0] = new Tracker(context, analytics, statsClient);
        conditionVariable.open();
        Looper.loop();
      }
    }.start();
    // Blocks the caller until the new thread has built the tracker, so the returned value is set.
    conditionVariable.block();
    return tracker[0];
  }

}
