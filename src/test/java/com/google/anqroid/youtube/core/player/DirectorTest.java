/*
 * Runs Director against a StandInServer started once per class as an HTTP proxy, on a Robolectric
 * activity, wired with DefaultRequesters, the authorizers, ads and stats clients and an overlay.
 * setUp builds the thread pool, HTTP client and requesters. Each test then calls buildDirector,
 * declares which stream URIs the shadow media player can decode, starts a video or playlist, and
 * waits. Each ShadowMediaPlayer created is recorded, the newest being the one checked, and each
 * error the Director reports is collected. tearDown releases the director, so every test must have
 * built one.
 */
package com.google.anqroid.youtube.core.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.anqroid.youtube.app.DefaultRequesters;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.DeviceAuthorizer;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.client.AdsClient;
import com.google.anqroid.youtube.core.client.DefaultAdsClient;
import com.google.anqroid.youtube.core.client.DefaultImageClient;
import com.google.anqroid.youtube.core.client.DefaultStatsClient;
import com.google.anqroid.youtube.core.client.DummyAnalyticsClient;
import com.google.anqroid.youtube.core.client.SubtitlesClient;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.model.Branding;
import com.google.anqroid.youtube.core.model.Subtitle;
import com.google.anqroid.youtube.core.model.SubtitleTrack;
import com.google.anqroid.youtube.core.model.VastAd;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.SystemClock;
import com.google.anqroid.youtube.coreicecream.UserAuthorizer;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Playback through Director built as a host builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DirectorTest {

  /**
   * Shared by all tests; its pings show what the stats client sent.
   */
  private static StandInServer server;

  /**
   * Copy-on-write lists, so the waits can read them while callbacks add to them.
   */
  private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
  private final List<String> errors = new CopyOnWriteArrayList<String>();
  private ExecutorService executor;
  private Activity activity;
  private SharedPreferences prefs;
  private HttpClient httpClient;
  private DefaultRequesters requesters;
  private UserAuthorizer userAuthorizer;
  private YouTubePlayer player;
  private Director director;

  @BeforeClass
  public static void startServer() {
    server = StandInServer.startAsProxy();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setUp() {
    // Four threads shared by requesters, images and stats, shut down in tearDown.
    executor = Executors.newFixedThreadPool(4);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // A thread-safe connection manager with up to 8 connections lets the pooled threads share one
    // client; only plain http on port 80 is registered.
    HttpParams params = new BasicHttpParams();
    ConnManagerParams.setMaxTotalConnections(params, 8);
    SchemeRegistry schemes = new SchemeRegistry();
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    DefaultHttpClient client =
        new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
    httpClient = client;
    SystemClock clock = new SystemClock();
    requesters = new DefaultRequesters(activity, executor, httpClient, clock, new XmlParser(), true,
        new DefaultImageClient(executor, httpClient, clock));
    userAuthorizer = new UserAuthorizer(AccountManager.get(activity), prefs);
    // init receives the device authorizer, the user authorizer and an empty AtomicReference before
    // the Director uses the requesters.
    requesters.init(new DeviceAuthorizer(httpClient, prefs, GDataRequests.DEVICE_REGISTRATION_URI),
        userAuthorizer, new AtomicReference<String>(), null);
    // This create listener is what fills players with each new media player's shadow.
    ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
  }

  @After
  public void tearDown() {
    director.release();
    executor.shutdownNow();
  }

  /**
   * Puts the player view in the activity, then builds the Director with a subtitles client that
   * fails every call; the listener only records errors.
   */
  private void buildDirector(AdsClient adsClient) {
    Analytics analytics = new Analytics(new DummyAnalyticsClient());
    player = new YouTubePlayer(activity);
    activity.setContentView(player);
    SubtitlesClient noSubtitles = new SubtitlesClient() {
      @Override
      public void requestSubtitleTracks(String videoId,
          Callback<String, List<SubtitleTrack>> callback) {
        callback.onError(videoId, new IOException("no subtitles here"));
      }

      @Override
      public void requestSubtitle(SubtitleTrack track, Callback<SubtitleTrack, Subtitle> callback) {
        callback.onError(track, new IOException("no subtitles here"));
      }
    };
    director = new Director(player, activity, prefs, requesters, adsClient,
        new DefaultStatsClient(httpClient, executor), noSubtitles, userAuthorizer, analytics, null,
        new Director.Listener() {
          @Override public void onVideo(Video video) {}
          @Override public void onBranding(Branding branding) {}
          @Override public void onError(Exception exception) {
            errors.add(String.valueOf(exception));
          }
          @Override public void onControllerShown() {}
          @Override public void onControllerHidden() {}
          @Override public void onReset() {}
          @Override public void onToggleFullscreen(boolean isFullscreen) {}
        }, new DefaultControllerOverlay(activity, analytics), null);
  }

  private void buildDirector() {
    buildDirector(new DefaultAdsClient(executor, httpClient, new XmlParser()));
  }

  /** The decoder here plays the stand-in's streams of these videos, a minute long each. */
  private void decodable(String... videoIds) {
    // Each video gets URIs for itags 18, 22 and 36, so any of these is decodable, with a 60000 ms
    // duration and no preparation delay.
    for (String id : videoIds) {
      for (String itag : new String[] {"18", "22", "36"}) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(
            "http://media.video.example/videoplayback?id=" + id + "&itag=" + itag)),
            new MediaInfo(60000, 0));
      }
    }
  }

  private static void await(String what, BooleanSupplier condition) throws InterruptedException {
    // Polls for up to 15 s, advancing the main looper by 50 ms each round so posted callbacks run;
    // a timeout fails with the given label.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
  }

  private ShadowMediaPlayer awaitPlaying(final String videoId) throws InterruptedException {
    // Playing means the newest player has started on a URI for this video id, with any itag.
    await(videoId + " playing", () -> !players.isEmpty()
        && last().getState() == State.STARTED
        && last().getSourceUri().toString().startsWith(
            "http://media.video.example/videoplayback?id=" + videoId + "&itag="));
    return last();
  }

  private ShadowMediaPlayer last() {
    // Fails if no player exists yet, which is why awaitPlaying checks for a non-empty list first.
    return players.get(players.size() - 1);
  }

  @Test
  public void videoPlaysPausesSeeksAndPingsItsStart() throws Exception {
    buildDirector();
    decodable("nl-cello");
    director.initVideo("nl-cello");
    ShadowMediaPlayer media = awaitPlaying("nl-cello");
    assertTrue(player.isPlaying());

    // onPlayPause toggles: the first call pauses and the second resumes.
    director.onPlayPause();
    await("pause", () -> media.getState() == State.PAUSED);
    director.onPlayPause();
    await("resume", () -> media.getState() == State.STARTED);

    // A seek is a start followed by an end at 30000 ms of the 60000 ms stream; the wait needs that
    // position reached and playback started again.
    director.onSeekStart();
    director.onSeekEnd(30000);
    await("seek", () -> player.getCurrentPosition() >= 30000
        && media.getState() == State.STARTED);

    // The stats client's start ping reaches the server with docid set to this video.
    await("start ping", () -> server.getPings().stream().anyMatch(
        p -> p.contains("/s?docid=nl-cello&")));
    assertTrue(errors.isEmpty());
  }

  @Test
  public void monetizedVideoAsksForAnAdAndPlaysWhenThereIsNone() throws Exception {
    // The network country is set before the Director is built, so it is in place when the ad
    // request is made.
    TelephonyManager telephony =
        (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(telephony).setNetworkCountryIso("us");
    final DefaultAdsClient ads = new DefaultAdsClient(executor, httpClient, new XmlParser());
    final List<String> answers = new CopyOnWriteArrayList<String>();
    // The AdsClient lambda wraps the real client and records each answer as "id: value" before
    // passing it on unchanged.
    buildDirector((videoId, hq, callback) -> ads.requestAd(videoId, hq,
        new Callback<String, VastAd>() {
          @Override
          public void onResponse(String request, VastAd ad) {
            answers.add(request + ": " + ad);
            callback.onResponse(request, ad);
          }

          @Override
          public void onError(String request, Exception exception) {
            answers.add(request + ": " + exception);
            callback.onError(request, exception);
          }
        }));
    decodable("nl-film");
    director.initVideo("nl-film");
    awaitPlaying("nl-film");
    // Exactly one ad request, answered with a null ad, and playback went ahead without an ad.
    assertEquals(List.of("nl-film: null"), answers);
    assertFalse(director.isPlayingAd());
  }

  @Test
  public void privatePlaylistPagesAndEntriesAreAskedForWithTheUsersAuth() throws Exception {
    // The account, its token and the user_account preference are all set before buildDirector, so
    // the user authorizer can find them.
    Account account = new Account("testuser", "com.google");
    shadowOf(AccountManager.get(activity)).addAccount(account);
    AccountManager.get(activity).setAuthToken(account, "youtube", "token-testuser");
    prefs.edit().putString("user_account", "testuser").commit();
    buildDirector();
    decodable("tu-draft", "tu-garden");
    // One entry a page, so the next entry comes from the private playlist's second page.
    director.initPlaylist(
        Uri.parse(GDataRequests.BASE_URI + "/playlists/PLfamily?max-results=1"), 0, true);
    awaitPlaying("tu-draft");
    // onNext needs the private playlist's second page, so that request also needs the user's auth;
    // a failure there would show up in errors.
    director.onNext();
    awaitPlaying("tu-garden");
    assertTrue(errors.isEmpty());
  }
}
