package com.google.anqroid.youtube.core.cache;

import com.google.anqroid.youtube.core.utils.Predicate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache in memory that holds at most a given number of entries, dropping the least recently
 * used one first. Safe to use from several threads.
 */
public class InMemoryLruCache<K, V> implements Cache<K, V> {

  private final LinkedHashMap<K, V> map;

  public InMemoryLruCache(final int maxSize) {
    // Access order: reads count as use too, so the entry dropped is the one least recently read or
    // written.
    map = new LinkedHashMap<K, V>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each put. With maxSize 100, the 101st entry drops the eldest. A maxSize of
        // 0 or less keeps nothing.
        return size() > maxSize;
      }
    };
  }

  @Override
  public synchronized V get(K key) {
    return map.get(key);
  }

  @Override
  public synchronized void put(K key, V value) {
    map.put(key, value);
  }

  @Override
  public synchronized void filter(Predicate<K> predicate) {
    for (Iterator<K> keys = map.keySet().iterator(); keys.hasNext();) {
      if (predicate.apply(keys.next())) {
        // Removing through the iterator is the only way to drop entries while walking the map.
        keys.remove();
      }
    }
  }
}
