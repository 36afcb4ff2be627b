package com.google.anqroid.youtube.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.Optional;
import com.google.anqroid.youtube.core.masf.MasfService;
import com.google.anqroid.youtube.core.model.ArtistBundle;
import com.google.anqroid.youtube.core.model.MusicVideo;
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
import java.util.List;
import java.util.concurrent.Executor;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicAndSubtitlesClientTest {

  private static final Executor NOW = Runnable::run;

  @Rule public TemporaryFolder folder = new TemporaryFolder();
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
    client.setRoutePlanner(new ProxySelectorRoutePlanner(
        client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
    return client;
  }

  private SubtitlesClient subtitles() {
    return new DefaultSubtitlesClient(NOW, httpClient(), folder.getRoot().getPath(),
        new SystemClock());
  }

  private Subtitle subtitle(String languageCode, String label, String videoId) {
    Result<SubtitleTrack, Subtitle> result = new Result<SubtitleTrack, Subtitle>();
    subtitles().requestSubtitle(new SubtitleTrack(languageCode, label, videoId), result);
    return result.value;
  }

  @Test
  public void captionTracksOfAVideoAndTheTextAtATime() {
    Result<String, List<SubtitleTrack>> tracks = new Result<String, List<SubtitleTrack>>();
    subtitles().requestSubtitleTracks("nl-aurora", tracks);
    assertEquals("[English, Norwegian]", tracks.value.toString());
    SubtitleTrack norwegian = tracks.value.get(1);
    Subtitle subtitle = subtitle(norwegian.languageCode, norwegian.label, "nl-aurora");
    assertEquals("Lyset kom like etter midnatt.", subtitle.getTextAt(4000));
    assertNull(subtitle.getTextAt(4600));
  }

  @Test
  public void tracksOfOneLabelStayApartOnDiskAndOutliveTheClient() {
    subtitle("en", "English", "nl-aurora");
    assertEquals("The library closes at nine; we play until then.",
        subtitle("en", "English", "nl-cello").getTextAt(13000));
    server.getStore().captions.clear();
    assertEquals("The light came just after midnight.",
        subtitle("en", "English", "nl-aurora").getTextAt(2000));
  }

  @Test
  public void musicVideoLeadsToItsArtistsBundleAndAnUnknownVideoIsAbsent() {
    MusicClient client = new DefaultMusicClient(NOW, folder.getRoot().getPath(),
        new SystemClock(), new MasfService(httpClient(), Uri.parse(MasfService.MUSIC_ENDPOINT)),
        "US");
    Result<String, Optional<MusicVideo>> video = new Result<String, Optional<MusicVideo>>();
    client.requestMusicVideo("nl-cello", video);
    assertEquals("Suite for solo cello", video.value.get().trackName);

    Result<String, ArtistBundle> bundle = new Result<String, ArtistBundle>();
    client.requestArtistBundle(video.value.get().artistId, bundle);
    assertEquals("The Library Strings", bundle.value.artist.name);
    assertEquals("nl-cello", bundle.value.artistTape.get(0).videoId);
    assertEquals("Summer rain (remix)", bundle.value.mixTape.get(1).trackName);
    assertEquals(2, bundle.value.relatedArtists.size());
    assertEquals("Riverside Sessions", bundle.value.relatedArtists.get(1).name);

    client.requestMusicVideo("tu-piano", video);
    assertNull(video.value.get());
  }
}
