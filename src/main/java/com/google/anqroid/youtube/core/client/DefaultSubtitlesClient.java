/*
 * Fetches the subtitle tracks for a video id and the subtitle for a given track, each through its
 * own requester chain built in the constructor. Both chains are stacked the same way. An HTTP
 * requester is built from a single converter object. Around it sit a persistent caching layer and
 * an async requester, and an in-memory caching layer created with 20 is on the outside. The two
 * chains share no cache, and the public methods only forward to them.
 */
package com.google.anqroid.youtube.core.client;

import com.google.anqroid.youtube.core.async.Timestamped;
import com.google.anqroid.youtube.core.async.AsyncRequester;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.HttpRequester;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.cache.Cache;
import com.google.anqroid.youtube.core.converter.http.SubtitleConverter;
import com.google.anqroid.youtube.core.converter.http.SubtitleTracksConverter;
import com.google.anqroid.youtube.core.model.Subtitle;
import com.google.anqroid.youtube.core.model.SubtitleTrack;
import com.google.anqroid.youtube.core.utils.Clock;

import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.client.HttpClient;

public class DefaultSubtitlesClient extends BaseClient implements SubtitlesClient {

  private final Requester<String, List<SubtitleTrack>> subtitleTracksRequester;
  private final Requester<SubtitleTrack, Subtitle> subtitleRequester;

  public DefaultSubtitlesClient(Executor executor, HttpClient client, String dataDir, Clock clock) {
    super(executor, client, dataDir, clock);
    subtitleTracksRequester = createSubtitleTracksRequester();
    subtitleRequester = createSubtitleRequester();
  }

  private Requester<String, List<SubtitleTrack>> createSubtitleTracksRequester() {
    SubtitleTracksConverter converter = new SubtitleTracksConverter();
    // The same converter object is passed for both converter parameters of the HTTP requester.
    HttpRequester<String, List<SubtitleTrack>>
        networkRequester = newHttpRequester(converter, converter);
    Cache<String, Timestamped<List<SubtitleTrack>>>
        persistenceCache = newPersistentCache();
    // 604800000 is seven times the 86400000 the music persistent layers use, while the outer
    // memory layer gets 7200000, matching the music memory layers.
    Requester<String, List<SubtitleTrack>>
        persistenceRequester = newCachingRequester(persistenceCache, networkRequester, 604800000L);
    AsyncRequester<String, List<SubtitleTrack>>
        asyncRequester = newAsyncRequester(persistenceRequester);
    Cache<String, Timestamped<List<SubtitleTrack>>>
        memoryCache = newInMemoryCache(20);
    return newCachingRequester(memoryCache, asyncRequester, 7200000L);
  }

  private Requester<SubtitleTrack, Subtitle> createSubtitleRequester() {
    SubtitleConverter converter = new SubtitleConverter();
    HttpRequester<SubtitleTrack,
        Subtitle>
        networkRequester = newHttpRequester(converter, converter);
    // The subtitle caches are keyed by the SubtitleTrack object itself, not by a string id as the
    // track list caches are.
    Cache<SubtitleTrack,
        Timestamped<Subtitle>>
        persistenceCache = newPersistentCache();
    Requester<SubtitleTrack,
        Subtitle>
        persistenceRequester = newCachingRequester(persistenceCache, networkRequester, 604800000L);
    AsyncRequester<SubtitleTrack,
        Subtitle>
        asyncRequester = newAsyncRequester(persistenceRequester);
    Cache<SubtitleTrack,
        Timestamped<Subtitle>>
        memoryCache = newInMemoryCache(20);
    return newCachingRequester(memoryCache, asyncRequester, 7200000L);
  }

  @Override
  public void requestSubtitle(SubtitleTrack subtitleTrack, Callback<SubtitleTrack, Subtitle> callback) {
    subtitleRequester.request(subtitleTrack, callback);
  }

  @Override
  public void requestSubtitleTracks(String videoId, Callback<String, List<SubtitleTrack>> callback) {
    subtitleTracksRequester
        .request(videoId, callback);
  }
}
