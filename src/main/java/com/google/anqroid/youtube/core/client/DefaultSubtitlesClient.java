package com.google.anqroid.youtube.core.client;

import com.google.android.youtube.core.async.Timestamped;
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

/**
 * Each subtitle lookup goes through memory (2 hours), then async, then a persistent cache (7 days,
 * 604800000 ms), then HTTP.
 */
public class DefaultSubtitlesClient extends BaseClient implements SubtitlesClient {

  private final Requester<String, List<SubtitleTrack>> subtitleTracksRequester;
  private final Requester<SubtitleTrack, Subtitle> subtitleRequester;

  public DefaultSubtitlesClient(Executor executor, HttpClient client, String dataDir, Clock clock) {
    super(executor, client, dataDir, clock);
    subtitleTracksRequester = createSubtitleTracksRequester();
    subtitleRequester = createSubtitleRequester();
  }

  /**
   * Keyed by video id. The memory cache holds 20 entries.
   */
  private Requester<String, List<SubtitleTrack>> createSubtitleTracksRequester() {
    SubtitleTracksConverter converter = new SubtitleTracksConverter();
    HttpRequester<String, List<com.google.android.youtube.core.model.SubtitleTrack>>
        networkRequester = newHttpRequester(converter, converter);
    Cache<String, com.google.android.youtube.core.async.Timestamped<List<com.google.android.youtube.core.model.SubtitleTrack>>>
        persistenceCache = newPersistentCache();
    Requester<String, List<com.google.android.youtube.core.model.SubtitleTrack>>
        persistenceRequester = newCachingRequester(persistenceCache, networkRequester, 604800000L);
    AsyncRequester<String, List<com.google.android.youtube.core.model.SubtitleTrack>>
        asyncRequester = newAsyncRequester(persistenceRequester);
    Cache<String, com.google.android.youtube.core.async.Timestamped<List<com.google.android.youtube.core.model.SubtitleTrack>>>
        memoryCache = newInMemoryCache(20);
    Requester<String, List<com.google.android.youtube.core.model.SubtitleTrack>>
        memoryRequester = newCachingRequester(memoryCache, asyncRequester, 7200000L);
    return (Requester<String, List<SubtitleTrack>>) (Requester)
        memoryRequester;
  }

  /**
   * Keyed by the track object itself, so cache hits depend on how SubtitleTrack implements
   * equality and hashing.
   */
  private Requester<SubtitleTrack, Subtitle> createSubtitleRequester() {
    SubtitleConverter converter = new SubtitleConverter();
    HttpRequester<com.google.android.youtube.core.model.SubtitleTrack,
        com.google.android.youtube.core.model.Subtitle>
        networkRequester = newHttpRequester(converter, converter);
    Cache<com.google.android.youtube.core.model.SubtitleTrack,
        com.google.android.youtube.core.async.Timestamped<com.google.android.youtube.core.model.Subtitle>>
        persistenceCache = newPersistentCache();
    Requester<com.google.android.youtube.core.model.SubtitleTrack,
        com.google.android.youtube.core.model.Subtitle>
        persistenceRequester = newCachingRequester(persistenceCache, networkRequester, 604800000L);
    AsyncRequester<com.google.android.youtube.core.model.SubtitleTrack,
        com.google.android.youtube.core.model.Subtitle>
        asyncRequester = newAsyncRequester(persistenceRequester);
    Cache<com.google.android.youtube.core.model.SubtitleTrack,
        com.google.android.youtube.core.async.Timestamped<com.google.android.youtube.core.model.Subtitle>>
        memoryCache = newInMemoryCache(20);
    Requester<com.google.android.youtube.core.model.SubtitleTrack,
        com.google.android.youtube.core.model.Subtitle>
        memoryRequester = newCachingRequester(memoryCache, asyncRequester, 7200000L);
    return (Requester<SubtitleTrack, Subtitle>) (Requester)
        memoryRequester;
  }

  @Override
  public void requestSubtitle(SubtitleTrack subtitleTrack, Callback<SubtitleTrack, Subtitle> callback) {
    subtitleRequester.request(subtitleTrack,
        (Callback<SubtitleTrack, Subtitle>)(Callback)
            callback);
  }

  @Override
  public void requestSubtitleTracks(String videoId, Callback<String, List<SubtitleTrack>> callback) {
    subtitleTracksRequester
        .request(videoId,
            (Callback<String, List<SubtitleTrack>>) (Callback)
                callback);
  }
}
