/*
 * Gives subclasses factory methods that build requester chains in layers: an HTTP requester made
 * from a request converter and a response converter, an executor hop around it, a cache with a max
 * age in front, and an eviction wrapper that prunes a cache after writes. The constructor-set
 * fields are shared by every factory. Only the executor is checked at construction. The HTTP
 * client, cache path and clock are checked only when a factory that needs them is called, so each
 * subclass picks the constructor that supplies what its own chains use.
 */
package com.google.anqroid.youtube.core.client;

import android.net.Uri;

import com.google.anqroid.youtube.core.async.AsyncRequester;
import com.google.anqroid.youtube.core.async.EvictingRequester;
import com.google.anqroid.youtube.core.async.HttpRequester;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.Timestamped;
import com.google.anqroid.youtube.core.async.TimestampedCachingRequester;
import com.google.anqroid.youtube.core.cache.Cache;
import com.google.anqroid.youtube.core.cache.InMemoryLruCache;
import com.google.anqroid.youtube.core.cache.PersistentCache;
import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.converter.ResponseConverter;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.http.HttpResponseConverter;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Predicate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.URI;
import java.util.concurrent.Executor;

/**
 * The parts the clients build their requester chains from: caches in memory and on disk, HTTP,
 * executor hops, max-age caching and eviction after writes.
 */
public abstract class BaseClient {

  /**
   * The one dependency every constructor requires; newAsyncRequester runs requests on it.
   */
  protected final Executor executor;
  /**
   * Null when the (executor, cachePath, clock) constructor is used; newHttpRequester checks it at
   * that point.
   */
  protected final HttpClient httpClient;
  protected final XmlParser xmlParser;
  /**
   * Read only by newPersistentCache, which checks it, so a client built without a path can still
   * use in-memory caches.
   */
  protected final String cachePath;
  /**
   * Read only by newCachingRequester, which checks it and passes it on with the max age.
   */
  protected final Clock clock;
  /** Builds a plain GET of a URI. */
  protected final RequestConverter<Uri, HttpUriRequest> uriRequestGetConverter =
      new RequestConverter<Uri, HttpUriRequest>() {
        @Override
        public HttpUriRequest convertRequest(Uri uri) {
          // The android Uri is turned into text and parsed again as a java.net.URI, which is what
          // HttpGet takes.
          return new HttpGet(URI.create(uri.toString()));
        }
      };

  protected BaseClient(Executor executor, HttpClient httpClient, XmlParser xmlParser,
      String cachePath, Clock clock) {
    this.executor = Preconditions.checkNotNull(executor, "executor can't be null");
    this.httpClient = httpClient;
    this.xmlParser = xmlParser;
    this.cachePath = cachePath;
    this.clock = clock;
  }

  protected BaseClient(Executor executor, String cachePath, Clock clock) {
    this(executor, null, null, cachePath, clock);
  }

  /**
   * This constructor leaves cachePath and clock null, so a client built with it can call
   * newHttpRequester and newAsyncRequester, but the null checks in newPersistentCache and
   * newCachingRequester refuse it.
   */
  protected BaseClient(Executor executor, HttpClient httpClient) {
    this(executor, httpClient, null, null, null);
  }

  protected BaseClient(Executor executor, HttpClient httpClient, String cachePath, Clock clock) {
    this(executor, httpClient, null, cachePath, clock);
  }

  protected <K, V> InMemoryLruCache<K, V> newInMemoryCache(int maxSize) {
    return new InMemoryLruCache<K, V>(maxSize);
  }

  /** A cache of files under the client's cache directory. */
  protected <K, V> PersistentCache<K, V> newPersistentCache() {
    return new PersistentCache<K, V>(Preconditions.checkNotNull(cachePath));
  }

  protected <K, V> HttpRequester<K, V> newHttpRequester(
      RequestConverter<K, HttpUriRequest> requestConverter,
      ResponseConverter<HttpResponse, V> responseConverter) {
    return new HttpRequester<K, V>(Preconditions.checkNotNull(httpClient), requestConverter,
        responseConverter);
  }

  /** An HTTP requester whose answer is only whether the request succeeded. */
  protected <K> HttpRequester<K, Void> newHttpRequester(
      RequestConverter<K, HttpUriRequest> requestConverter) {
    // The response entity is never read; the converter answers null for every response that
    // reaches it.
    return newHttpRequester(requestConverter, new HttpResponseConverter<Void>() {
      @Override
      protected Void convertResponseContent(HttpResponse response, HttpEntity entity) {
        return null;
      }
    });
  }

  protected <K, V> AsyncRequester<K, V> newAsyncRequester(Requester<K, V> requester) {
    return AsyncRequester.create(executor, requester);
  }

  protected <K, V> TimestampedCachingRequester<K, K, V> newCachingRequester(
      Cache<K, Timestamped<V>> cache, Requester<K, V> requester, long maxAgeMillis) {
    return TimestampedCachingRequester.create(cache, requester, Preconditions.checkNotNull(clock),
        maxAgeMillis);
  }

  /** A requester that drops the cache's entries the predicate accepts after each success. */
  protected <K, V> EvictingRequester<K, V, K> newEvicter(final Predicate<K> predicate,
      Cache<K, ?> cache, Requester<K, V> requester) {
    // The predicate ignores the request and the response, so each success applies the same filter.
    // A filter that depends on the request needs its own EvictingRequester subclass.
    return new EvictingRequester<K, V, K>(cache, requester) {
      @Override
      protected Predicate<K> getFilter(K request, V response) {
        return predicate;
      }
    };
  }
}
