/*
 * Serves single music videos, lists of music videos and artist bundles. The constructor builds one
 * layered Requester chain for each over a MasfService and a country code, and each public method
 * only forwards to its chain. The single-video and list chains share one network requester. All
 * three chains are handed one in-memory single-video cache, and videos arriving inside artist
 * bundles are copied into it by ArtistBundleMusicVideoSplitter. The constructor must assign masf
 * and countryCode and create that shared cache before it builds any chain.
 */
package com.google.anqroid.youtube.core.client;

import com.google.anqroid.youtube.core.async.AsyncRequester;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.MasfRequester;
import com.google.anqroid.youtube.core.async.Optional;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.SingleItemListRequester;
import com.google.anqroid.youtube.core.async.Timestamped;
import com.google.anqroid.youtube.core.cache.Cache;
import com.google.anqroid.youtube.core.cache.InMemoryLruCache;
import com.google.anqroid.youtube.core.cache.MusicVideosSplitter;
import com.google.anqroid.youtube.core.cache.SplittingCache;
import com.google.anqroid.youtube.core.converter.masf.ArtistBundleRequestConverter;
import com.google.anqroid.youtube.core.converter.masf.ArtistBundleResponseConverter;
import com.google.anqroid.youtube.core.converter.masf.MusicVideosRequestConverter;
import com.google.anqroid.youtube.core.converter.masf.MusicVideosResponseConverter;
import com.google.anqroid.youtube.core.masf.MasfService;
import com.google.anqroid.youtube.core.model.ArtistBundle;
import com.google.anqroid.youtube.core.model.MusicVideo;
import com.google.anqroid.youtube.core.utils.Clock;

import java.util.List;
import java.util.concurrent.Executor;

public class DefaultMusicClient extends BaseClient implements MusicClient {

  private final MasfService masf;
  private final String countryCode;

  /**
   * Shared by all three chains: musicVideoRequester uses it directly as its outer cache, while the
   * list and artist bundle chains pass it to a SplittingCache as the single-element side.
   */
  private final Cache<String, Timestamped<Optional<MusicVideo>>> musicVideoMemoryCache;

  /**
   * Kept in a field so the single-video chain and the list chain are built over the same network
   * requester instance.
   */
  private final Requester<List<String>, List<MusicVideo>> networkMusicVideosRequester;
  private final Requester<String, Optional<MusicVideo>> musicVideoRequester;
  private final Requester<List<String>, List<MusicVideo>> musicVideosRequester;

  private final Requester<String, ArtistBundle> artistBundleRequester;

  public DefaultMusicClient(Executor executor, String dataDir, Clock clock,
      MasfService masf, String countryCode) {
    super(executor, dataDir, clock);
    this.masf = masf;
    this.countryCode = countryCode;

    // Created before the requesters below because three of the create methods take it as an
    // argument, with 500 as the size argument.
    musicVideoMemoryCache = newInMemoryCache(500);

    // Must run after masf and countryCode are assigned, since the network requester builders read
    // those fields.
    networkMusicVideosRequester = createNetworkMusicVideosRequester();
    musicVideoRequester = createMusicVideoRequester(networkMusicVideosRequester, musicVideoMemoryCache);
    musicVideosRequester = createMusicVideosRequester(networkMusicVideosRequester, musicVideoMemoryCache);
    artistBundleRequester = createArtistBundleRequester(createNetworkArtistBundleRequester(),
        musicVideoMemoryCache);
  }

  private Requester<List<String>, List<MusicVideo>> createNetworkMusicVideosRequester() {
    return new MasfRequester<List<String>, List<MusicVideo>>(masf,
        new MusicVideosRequestConverter("g:nsc/mv", 1, countryCode),
        new MusicVideosResponseConverter(), true);
  }

  /**
   * Adapts the shared list requester to one id through SingleItemListRequester, wraps that with
   * newAsyncRequester, then puts the shared memory cache in front with 7200000; unlike the other
   * two chains, no persistent cache layer is added here.
   */
  Requester<String, Optional<MusicVideo>> createMusicVideoRequester(
      Requester<List<String>, List<MusicVideo>> networkListRequester,
      Cache<String, Timestamped<Optional<MusicVideo>>> memoryCache) {
    Requester<String, Optional<MusicVideo>> networkRequester =
        new SingleItemListRequester<String, MusicVideo>(
            networkListRequester);
    AsyncRequester<String, Optional<MusicVideo>>
        asyncRequester = newAsyncRequester(networkRequester);
    return newCachingRequester(memoryCache, asyncRequester, 7200000L);
  }

  /**
   * Wrapping order from the network outward: a persistent caching layer with 86400000, an async
   * requester, then a caching layer over a SplittingCache with 7200000.
   */
  Requester<List<String>, List<MusicVideo>> createMusicVideosRequester(
      Requester<List<String>, List<MusicVideo>> networkRequester,
      Cache<String, Timestamped<Optional<MusicVideo>>> singleElementCache) {
    Cache<List<String>, Timestamped<List<MusicVideo>>>
        persistentCache = newPersistentCache();
    Requester<List<String>, List<MusicVideo>>
        persistenceRequester = newCachingRequester(persistentCache, networkRequester, 86400000L);
    AsyncRequester<List<String>, List<MusicVideo>>
        asyncRequester = newAsyncRequester(persistenceRequester);
    Cache<List<String>, Timestamped<List<MusicVideo>>>
        memoryCache = newInMemoryCache(50);
    // Pairs a list cache, created with 50, with the shared single-video cache through
    // MusicVideosSplitter, the same arrangement the artist bundle chain uses with its own
    // splitter.
    Cache<List<String>, Timestamped<List<MusicVideo>>>
        splittingCache =
        new SplittingCache<>(memoryCache, singleElementCache,
            new MusicVideosSplitter());
    return newCachingRequester(splittingCache, asyncRequester, 7200000L);
  }

  private Requester<String, ArtistBundle> createNetworkArtistBundleRequester() {
    return new MasfRequester<String, ArtistBundle>(masf,
        new ArtistBundleRequestConverter("g:nsc/ma", 1, countryCode),
        new ArtistBundleResponseConverter(), true);
  }

  Requester<String, ArtistBundle> createArtistBundleRequester(
      Requester<String, ArtistBundle> networkRequester,
      Cache<String, Timestamped<Optional<MusicVideo>>> musicVideoCache) {
    // Built in the same order as the list chain: persistent layer with 86400000, async requester,
    // then a splitting memory layer.
    Cache<String, Timestamped<ArtistBundle>>
        persistentCache = newPersistentCache();
    Requester<String, ArtistBundle>
        persistenceRequester = newCachingRequester(persistentCache, networkRequester, 86400000L);
    AsyncRequester<String, ArtistBundle>
        asyncRequester = newAsyncRequester(persistenceRequester);
    // Created directly as an InMemoryLruCache with 20 rather than through newInMemoryCache.
    Cache<String, Timestamped<ArtistBundle>>
        memoryCache = new InMemoryLruCache<String,
        Timestamped<ArtistBundle>>(20);
    Cache<String, Timestamped<ArtistBundle>>
        splittingCache =
        new SplittingCache<>(memoryCache,
            musicVideoCache, new ArtistBundleMusicVideoSplitter());
    // 2 * 3600000L equals 7200000, the same value given to the outer layer of both music video
    // chains.
    return newCachingRequester(splittingCache, asyncRequester, 2 * 3600000L);
  }

  @Override
  public void requestMusicVideo(String id, Callback<String, Optional<MusicVideo>> callback) {
    musicVideoRequester.request(id, callback);
  }

  @Override
  public void requestMusicVideos(List<String> ids,
      Callback<List<String>, List<MusicVideo>> callback) {
    musicVideosRequester.request(ids, callback);
  }

  @Override
  public void requestArtistBundle(String id, Callback<String, ArtistBundle> callback) {
    artistBundleRequester.request(id, callback);
  }

  /**
   * Given a bundle stored under an artist key, writes each MusicVideo of artistTape and then of
   * mixTape into the single-video cache under its videoId, wrapped in Optional.of; the artist key
   * is not used.
   */
  private static class ArtistBundleMusicVideoSplitter
      implements SplittingCache.Splitter<String, Timestamped<ArtistBundle>, String,
      Timestamped<Optional<MusicVideo>>> {

    @Override
    public void split(String key,
        Timestamped<ArtistBundle> artistBundleTimestamped,
        Cache<String, Timestamped<Optional<MusicVideo>>> musicVideoCache) {
      // Each copied entry carries the bundle's own timestamp rather than a new one, so the videos
      // share the age of the bundle they came in.
      long timestamp = artistBundleTimestamped.timestamp;
      // A later video with the same id overwrites the earlier one.
      for (MusicVideo musicVideo : artistBundleTimestamped.element.artistTape) {
        musicVideoCache.put(musicVideo.videoId,
            new Timestamped<Optional<MusicVideo>>(Optional.of(musicVideo), timestamp));
      }
      for (MusicVideo musicVideo : artistBundleTimestamped.element.mixTape) {
        musicVideoCache.put(musicVideo.videoId,
            new Timestamped<Optional<MusicVideo>>(Optional.of(musicVideo), timestamp));
      }
    }
  }
}
