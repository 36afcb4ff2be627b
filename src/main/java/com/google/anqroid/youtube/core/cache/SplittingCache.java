package com.google.anqroid.youtube.core.cache;

import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Predicate;

/**
 * A cache of compound values (a page, a list) that also stores each part of every value it is
 * given in a second cache, so that single lookups find the parts of earlier compound answers.
 */
public class SplittingCache<K, V, SK, SV> implements Cache<K, V> {

  /** Splits a compound value into the parts it puts into the second cache. */
  public interface Splitter<K, V, SK, SV> {
    void split(K key, V value, Cache<SK, SV> cache);
  }

  private final Cache<K, V> cache;
  private final Cache<SK, SV> splitCache;
  private final Splitter<K, V, SK, SV> splitter;

  public SplittingCache(Cache<K, V> cache, Cache<SK, SV> splitCache,
      Splitter<K, V, SK, SV> splitter) {
    this.cache = Preconditions.checkNotNull(cache, "cache can't be null");
    this.splitCache = Preconditions.checkNotNull(splitCache, "splitCache can't be null");
    this.splitter = Preconditions.checkNotNull(splitter, "splitter can't be null");
  }

  @Override
  public V get(K key) {
    // Reads only the compound cache. Parts are looked up through the second cache directly.
    return cache.get(key);
  }

  @Override
  public void put(K key, V value) {
    // The compound value is stored first, so a splitter that throws leaves it stored. Every put
    // rewrites its parts with the newest answer.
    cache.put(key, value);
    splitter.split(key, value, splitCache);
  }

  /** Filters the compound entries only; parts already split off stay in the second cache. */
  @Override
  public void filter(Predicate<K> predicate) {
    // Whether this is supported depends on the compound cache.
    cache.filter(predicate);
  }
}
