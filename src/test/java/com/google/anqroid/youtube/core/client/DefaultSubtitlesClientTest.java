/*
 * Checks that DefaultSubtitlesClient stores caption tracks under a temporary folder and reads them
 * back. Each request builds a new client on the same folder, with an executor that runs tasks on
 * the calling thread, so the callback has already fired when requestSubtitle returns. The server
 * is started as a proxy, and the HTTP client routes through the default ProxySelector.
 */
package com.google.anqroid.youtube.core.client;

import static org.junit.Assert.assertEquals;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.model.Subtitle;
import com.google.anqroid.youtube.core.model.SubtitleTrack;
import com.google.anqroid.youtube.core.utils.SystemClock;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ProxySelector;
import java.util.concurrent.Executor;

import standin.StandInServer;

/** Captions from the stand-in, kept on disk. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSubtitlesClientTest {

  /**
   * Runs each task inline, so the result is set before subtitle returns.
   */
  private static final Executor NOW = Runnable::run;

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  /**
   * One server per test instance, stopped after each test.
   */
  private final StandInServer server = StandInServer.startAsProxy();

  private static class Result<K, V> implements Callback<K, V> {
    V value;

    @Override
    public void onResponse(K request, V response) {
      value = response;
    }

    @Override
    public void onError(K request, Exception exception) {
      throw new AssertionError(exception);
    }
  }

  @After
  public void stop() {
    server.stop();
  }

  private static HttpClient httpClient() {
    DefaultHttpClient client = new DefaultHttpClient();
    // The route planner picks routes through ProxySelector.getDefault rather than always
    // connecting directly.
    client.setRoutePlanner(new ProxySelectorRoutePlanner(
        client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
    return client;
  }

  private SubtitlesClient subtitles() {
    // A fresh client on each call, so whatever a later call finds must come from the folder and
    // not from client memory.
    return new DefaultSubtitlesClient(NOW, httpClient(), folder.getRoot().getPath(),
        new SystemClock());
  }

  private Subtitle subtitle(String languageCode, String label, String videoId) {
    Result<SubtitleTrack, Subtitle> result = new Result<SubtitleTrack, Subtitle>();
    subtitles().requestSubtitle(new SubtitleTrack(languageCode, label, videoId), result);
    return result.value;
  }

  @Test
  public void tracksOfOneLabelStayApartOnDiskAndOutliveTheClient() {
    // Two videos share the same language and label; nl-cello's line at 13000 ms shows that it got
    // its own track and not nl-aurora's.
    subtitle("en", "English", "nl-aurora");
    assertEquals("The library closes at nine; we play until then.",
        subtitle("en", "English", "nl-cello").getTextAt(13000));
    // With the server's captions cleared, nl-aurora's line can only come from the file saved by
    // the first call.
    server.getStore().captions.clear();
    assertEquals("The light came just after midnight.",
        subtitle("en", "English", "nl-aurora").getTextAt(2000));
  }
}
