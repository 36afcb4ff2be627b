/*
 * Checks the eviction order of InMemoryLruCache. It also checks how SplittingCache, with
 * MusicVideosSplitter, spreads a list entry keyed by several video ids into single-id entries, and
 * what its filter removes.
 */
package com.google.anqroid.youtube.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.anqroid.youtube.core.async.Optional;
import com.google.anqroid.youtube.core.async.Timestamped;
import com.google.anqroid.youtube.core.model.MusicVideo;
import com.google.anqroid.youtube.core.utils.Predicate;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The in-memory and splitting caches. */
public class CacheTest {

  @Test
  public void lruDropsTheLeastRecentlyUsedEntry() {
    InMemoryLruCache<String, Integer> cache = new InMemoryLruCache<String, Integer>(2);
    cache.put("a", 1);
    cache.put("b", 2);
    // Reading a makes b the least recently used, so putting c into the size-2 cache evicts b.
    cache.get("a");
    cache.put("c", 3);
    assertNull(cache.get("b"));
    assertEquals(Integer.valueOf(1), cache.get("a"));
    assertEquals(Integer.valueOf(3), cache.get("c"));
  }

  @Test
  public void splittingCacheStoresPartsAndFiltersOnlyWholes() {
    InMemoryLruCache<List<String>, Timestamped<List<MusicVideo>>> lists =
        new InMemoryLruCache<List<String>, Timestamped<List<MusicVideo>>>(5);
    InMemoryLruCache<String, Timestamped<Optional<MusicVideo>>> singles =
        new InMemoryLruCache<String, Timestamped<Optional<MusicVideo>>>(5);
    SplittingCache<List<String>, Timestamped<List<MusicVideo>>, String,
        Timestamped<Optional<MusicVideo>>> cache =
        new SplittingCache<>(lists, singles, new MusicVideosSplitter());
    MusicVideo known = new MusicVideo.Builder().videoId("v1").artistId("a").trackId("t").build();
    List<String> ids = Arrays.asList("v1", "v2");
    // Only v1 has a MusicVideo; timestamp 7 is copied to each single entry.
    cache.put(ids, new Timestamped<List<MusicVideo>>(Collections.singletonList(known), 7));

    assertEquals(known, singles.get("v1").element.get());
    // v2 is stored too, as an empty Optional, so its absence is cached along with v1's answer.
    assertNull(singles.get("v2").element.get());
    assertEquals(7, singles.get("v2").timestamp);

    // An always-true predicate removes the list entry but leaves the single entries, so v1 is
    // still cached on its own.
    cache.filter(new Predicate<List<String>>() {
      @Override
      public boolean apply(List<String> key) {
        return true;
      }
    });
    assertNull(cache.get(ids));
    assertEquals(known, singles.get("v1").element.get());
  }
}
