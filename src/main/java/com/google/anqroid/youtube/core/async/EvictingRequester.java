package com.google.anqroid.youtube.core.async;

import android.net.Uri;

import com.google.anqroid.youtube.core.cache.Cache;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Predicate;

import java.util.List;

/**
 * Passes each request to the target and, once it succeeds, drops from a cache the entries that
 * the answer makes stale, before handing the answer on.
 */
public abstract class EvictingRequester<R, V, K> implements Requester<R, V> {

  private final Cache<K, ?> cache;
  private final Requester<R, V> target;

  public EvictingRequester(Cache<K, ?> cache, Requester<R, V> target) {
    this.cache = Preconditions.checkNotNull(cache, "cache can't be null");
    this.target = Preconditions.checkNotNull(target, "target can't be null");
  }

  /** Returns which cache keys a successful request makes stale. */
  protected abstract Predicate<K> getFilter(R request, V response);

  @Override
  public void request(R request, final Callback<R, V> callback) {
    target.request(request, new Callback<R, V>() {
      @Override
      public void onResponse(R request, V response) {
        // Evicts before handing the answer on, so a callback that reads again misses the stale
        // entries.
        cache.filter(getFilter(request, response));
        callback.onResponse(request, response);
      }

      @Override
      public void onError(R request, Exception exception) {
        // A failed request changes nothing, so nothing is evicted.
        callback.onError(request, exception);
      }
    });
  }

  /**
   * Evicts the cached requests whose URI has the same path as the request's: a write posted to a
   * feed makes that feed's pages stale, whatever their query.
   */
  public static class GDataRequestUriPathEvicter<V>
      extends EvictingRequester<GDataRequest, V, GDataRequest> {

    public GDataRequestUriPathEvicter(Cache<GDataRequest, ?> cache,
        Requester<GDataRequest, V> target) {
      super(cache, target);
    }

    @Override
    protected Predicate<GDataRequest> getFilter(final GDataRequest request, V response) {
      return new Predicate<GDataRequest>() {
        @Override
        public boolean apply(GDataRequest input) {
          return request.pathEquals(input);
        }
      };
    }
  }

  /**
   * Evicts the cached requests whose URI path is a prefix, segment by segment, of the request's:
   * deleting an entry of a feed makes that feed's pages stale.
   */
  public static class GDataRequestUriPrefixEvicter<V>
      extends EvictingRequester<GDataRequest, V, GDataRequest> {

    public GDataRequestUriPrefixEvicter(Cache<GDataRequest, ?> cache,
        Requester<GDataRequest, V> target) {
      super(cache, target);
    }

    @Override
    protected Predicate<GDataRequest> getFilter(GDataRequest request, V response) {
      // Captured so the predicate compares each cached request against this one.
      final Uri uri = request.uri;
      return new Predicate<GDataRequest>() {
        @Override
        public boolean apply(GDataRequest input) {
          // "prefix" holds the cached request's segments, "segments" this request's own.
          List<String> prefix = input.uri.getPathSegments();
          List<String> segments = uri.getPathSegments();
          // Cached URIs without an authority never match, and the query is ignored. E.g. a request
          // to /feeds/users/u/playlists/p/e evicts cached /feeds/users/u/playlists/p and every
          // shorter prefix such as /feeds/users on the same host, and the same path itself. A
          // longer cached path is kept.
          return input.uri.getAuthority() != null
              && input.uri.getAuthority().equals(uri.getAuthority())
              && prefix.size() <= segments.size()
              && prefix.equals(segments.subList(0, prefix.size()));
        }
      };
    }
  }
}
