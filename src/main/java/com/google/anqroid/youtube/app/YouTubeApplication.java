/*
 * Builds the clients the app's screens share, once, in onCreate, and hands each one out through a
 * getter, so every getter gives null until onCreate has run. A four-thread pool, one HTTP client
 * and one clock are made first. The image, feed, stats, ads, music and subtitles clients all get
 * the same pool, and all of them but the music client get the HTTP client directly. Construction
 * order matters where one object needs another: the image client goes into the requesters, and the
 * user authorizer goes into the requesters' init and into the +1 client. Terms acceptance is kept
 * as a flag in the app's preferences.
 */
package com.google.anqroid.youtube.app;

import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.BaseApplication;
import com.google.anqroid.youtube.core.async.DeviceAuthorizer;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.AdsClient;
import com.google.anqroid.youtube.core.client.DefaultAdsClient;
import com.google.anqroid.youtube.core.client.DefaultImageClient;
import com.google.anqroid.youtube.core.client.DefaultMusicClient;
import com.google.anqroid.youtube.core.client.DefaultStatsClient;
import com.google.anqroid.youtube.core.client.DefaultSubtitlesClient;
import com.google.anqroid.youtube.core.client.DummyAnalyticsClient;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.client.StatsClient;
import com.google.anqroid.youtube.core.client.SubtitlesClient;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.masf.MasfService;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.SystemClock;
import com.google.anqroid.youtube.core.utils.Util;
import com.google.anqroid.youtube.coreicecream.HoneycombPlatformUtil;
import com.google.anqroid.youtube.plus1.PlusOneClient;
import com.google.anqroid.youtube.plus1.SignedInListenerPlusOneClient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.net.ProxySelector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app: creates its clients once, on an HTTP client that goes through the platform's proxy
 * setting, and hands them to the screens.
 */
public class YouTubeApplication extends BaseApplication implements GDataClient.Provider {

  /**
   * Preference key of the flag that areTermsAccepted reads and onTermsAccepted sets.
   */
  private static final String TERMS_ACCEPTED = "terms_accepted";

  private Analytics analytics;
  private UserAuthorizer userAuthorizer;
  private DefaultRequesters requesters;
  private ImageClient imageClient;
  private StatsClient statsClient;
  private AdsClient adsClient;
  private MusicClient musicClient;
  private SubtitlesClient subtitlesClient;
  private PlusOneClient plusOneClient;
  private Config config;
  private YouTubePlatformUtil youTubePlatformUtil;
  private HoneycombPlatformUtil platformUtil;
  private SearchRecentSuggestions recentSuggestions;

  @Override
  public void onCreate() {
    super.onCreate();
    // A fixed pool, so background work from all six clients that take it runs at most four tasks
    // at a time while the rest wait in its queue.
    Executor executor = Executors.newFixedThreadPool(4);
    HttpClient httpClient = createHttpClient();
    Clock clock = new SystemClock();
    platformUtil = new HoneycombPlatformUtil();
    analytics = new Analytics(new DummyAnalyticsClient());
    // Fully qualified to pick the icecream implementation, while the field keeps the core
    // UserAuthorizer type. It is built before the requesters and the +1 client, which both take
    // it.
    userAuthorizer = new com.google.anqroid.youtube.coreicecream.UserAuthorizer(
        AccountManager.get(this), getPreferences());
    imageClient = new DefaultImageClient(executor, httpClient, clock);
    // The image client is passed in, so it must exist first; screenMayPlay720P is asked once here,
    // at startup.
    requesters = new DefaultRequesters(this, executor, httpClient, clock, new XmlParser(),
        platformUtil.screenMayPlay720P(this), imageClient);
    // init runs right after construction, before any getter can hand the requesters out. It gets a
    // device authorizer on the same HTTP client and preferences, the user authorizer, a new empty
    // reference and null.
    requesters.init(new DeviceAuthorizer(httpClient, getPreferences(),
        GDataRequests.DEVICE_REGISTRATION_URI), userAuthorizer, new AtomicReference<String>(),
        null);
    statsClient = new DefaultStatsClient(httpClient, executor);
    adsClient = new DefaultAdsClient(executor, httpClient, new XmlParser());
    // The music and subtitles clients each keep their disk cache in a directory of their own.
    musicClient = new DefaultMusicClient(executor, new File(getCacheDir(), "music").getPath(),
        clock, new MasfService(httpClient, Uri.parse(MasfService.MUSIC_ENDPOINT)),
        Util.getSystemCountryCode(this));
    subtitlesClient = new DefaultSubtitlesClient(executor, httpClient,
        new File(getCacheDir(), "subtitles").getPath(), clock);
    // A handler on the main looper, so the first executor given to the +1 client runs every
    // command on the main thread; the second executor runs commands one at a time on a single
    // background thread.
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    plusOneClient = new SignedInListenerPlusOneClient(getPackageName(),
        getString(R.string.plus_one_developer_key), AccountManager.get(this), userAuthorizer,
        new Executor() {
          @Override
          public void execute(Runnable command) {
            mainHandler.post(command);
          }
        }, Executors.newSingleThreadExecutor());
    // Config reads the resource booleans on each call rather than caching them here.
    config = new Config(getResources());
    youTubePlatformUtil = new YouTubePlatformUtil();
    // Uses the provider's own authority and mode, which SearchRecentSuggestions needs to match for
    // saved queries to reach that provider.
    recentSuggestions = new SearchRecentSuggestions(this, SearchSuggestionsProvider.AUTHORITY,
        SearchSuggestionsProvider.MODE);
  }

  /** A client for many threads that sends every request through the platform's proxy. */
  private static HttpClient createHttpClient() {
    HttpParams params = new BasicHttpParams();
    SchemeRegistry schemes = new SchemeRegistry();
    // Only the http scheme is registered, with 80 as its default port.
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    // The thread-safe connection manager lets the pool's threads use this one client at the same
    // time.
    DefaultHttpClient client =
        new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    // The planner asks the default ProxySelector for the route of each request, so the route is
    // worked out per request rather than fixed when the client is made.
    client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
    return client;
  }

  @Override
  public Analytics getAnalytics() {
    return analytics;
  }

  @Override
  public UserAuthorizer getUserAuthorizer() {
    return userAuthorizer;
  }

  @Override
  public GDataClient getGDataClient() {
    // The same object as getRequesters, seen through the GDataClient.Provider interface.
    return requesters;
  }

  public Requesters getRequesters() {
    return requesters;
  }

  public ImageClient getImageClient() {
    return imageClient;
  }

  public StatsClient getStatsClient() {
    return statsClient;
  }

  public AdsClient getAdsClient() {
    return adsClient;
  }

  public MusicClient getMusicClient() {
    return musicClient;
  }

  public SubtitlesClient getSubtitlesClient() {
    return subtitlesClient;
  }

  public PlusOneClient getPlusOneClient() {
    return plusOneClient;
  }

  public Config getConfig() {
    return config;
  }

  public YouTubePlatformUtil getYouTubePlatformUtil() {
    return youTubePlatformUtil;
  }

  public HoneycombPlatformUtil getPlatformUtil() {
    return platformUtil;
  }

  public SearchRecentSuggestions getRecentSuggestions() {
    return recentSuggestions;
  }

  public boolean areTermsAccepted() {
    // False until onTermsAccepted has stored true; because the flag lives in the preferences, it
    // survives restarts.
    return getPreferences().getBoolean(TERMS_ACCEPTED, false);
  }

  public void onTermsAccepted() {
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // read right after this sees true.
    getPreferences().edit().putBoolean(TERMS_ACCEPTED, true).apply();
  }

  public String getApplicationVersion() {
    try {
      // Version name of the installed package; it falls back to an empty name if the package
      // manager can't find this app.
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
