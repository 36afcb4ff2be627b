package com.google.anqroid.youtube.core.cache;

import com.google.anqroid.youtube.core.utils.Predicate;

/**
 * A store of values by key.
 */
public interface Cache<K, V> {

  /** Returns the value stored under the key, or null. */
  V get(K key);

  /**
   * Replaces whatever is already stored under the key.
   */
  void put(K key, V value);

  /** Removes every entry whose key the predicate accepts. */
  void filter(Predicate<K> predicate);
}
