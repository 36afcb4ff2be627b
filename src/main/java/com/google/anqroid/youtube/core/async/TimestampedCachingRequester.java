/*
 * Wraps a target requester with a cache of timestamped answers. A fresh hit answers at once on the
 * calling thread; a miss or stale entry goes to the target, and its answer is stored with the
 * clock's time on arrival. Errors pass through without touching the cache, so a stale entry stays
 * until a later success replaces it.
 */
package com.google.anqroid.youtube.core.async;

import com.google.anqroid.youtube.core.cache.Cache;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Answers from a cache while the cached element is younger than the max age; otherwise asks the
 * target and stores its answer with the time it arrived. Requests serve as cache keys.
 */
public class TimestampedCachingRequester<R extends K, K, V> implements Requester<R, V> {

  private final Cache<K, Timestamped<V>> cache;
  private final Requester<R, V> target;
  private final Clock clock;
  private final long maxAgeMillis;

  public TimestampedCachingRequester(Cache<K, Timestamped<V>> cache, Requester<R, V> target,
      Clock clock, long maxAgeMillis) {
    this.cache = Preconditions.checkNotNull(cache, "cache can't be null");
    this.target = Preconditions.checkNotNull(target, "target can't be null");
    this.clock = Preconditions.checkNotNull(clock, "clock can't be null");
    this.maxAgeMillis = maxAgeMillis;
  }

  public static <K, V> TimestampedCachingRequester<K, K, V> create(
      Cache<K, Timestamped<V>> cache, Requester<K, V> target, Clock clock, long maxAgeMillis) {
    return new TimestampedCachingRequester<K, K, V>(cache, target, clock, maxAgeMillis);
  }

  @Override
  public void request(R request, final Callback<R, V> callback) {
    Timestamped<V> cached = cache.get(request);
    // Fresh means strictly younger than maxAgeMillis. With a max age of 60000 and an entry stored
    // at 1000, a read at 60999 is served from the cache, while one at 61000 goes to the target.
    if (cached != null && clock.currentMillis() - cached.timestamp < maxAgeMillis) {
      callback.onResponse(request, cached.element);
      return;
    }
    target.request(request, new Callback<R, V>() {
      @Override
      public void onResponse(R request, V response) {
        cache.put(request, new Timestamped<V>(response, clock.currentMillis()));
        callback.onResponse(request, response);
      }

      @Override
      public void onError(R request, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }
}
