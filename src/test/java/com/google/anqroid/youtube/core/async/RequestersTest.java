/*
 * Unit tests of the async requesters, each fed by CountingRequester, which answers synchronously
 * with its running request count so a test can tell a cached answer from a fresh one. Result keeps
 * the last value it receives and turns any error callback into a test failure. The caching test
 * moves time forward through a Clock backed by a one-element array. The evicter tests fill an
 * InMemoryLruCache with pages and check which ones a request drops.
 */
package com.google.anqroid.youtube.core.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.google.anqroid.youtube.core.cache.InMemoryLruCache;
import com.google.anqroid.youtube.core.utils.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Caching, evicting and single-item requesters. */
@RunWith(RobolectricTestRunner.class)
public class RequestersTest {

  private static final String B = GDataRequests.BASE_URI;

  /** Answers every request with how many requests it has had. */
  private static class CountingRequester<R> implements Requester<R, Integer> {
    /**
     * Each request is kept in order, so a test can read how many reached this requester.
     */
    final List<R> requests = new ArrayList<R>();

    @Override
    public void request(R request, Callback<R, Integer> callback) {
      requests.add(request);
      // The callback runs before request returns, so assertions can follow the call directly.
      callback.onResponse(request, requests.size());
    }
  }

  private static class Result<R, V> implements Callback<R, V> {
    V value;

    @Override
    public void onResponse(R request, V response) {
      value = response;
    }

    @Override
    public void onError(R request, Exception exception) {
      // An error fails the test at the point where the callback is called.
      throw new AssertionError(exception);
    }
  }

  private static GDataRequest request(String path) {
    return GDataRequest.create(Uri.parse(B + path));
  }

  @Test
  public void cachedAnswerServesUntilItIsMaxAgeOld() {
    // An array, so the anonymous Clock reads the value that the test moves forward.
    final long[] now = {1000};
    Clock clock = new Clock() {
      @Override
      public long currentMillis() {
        return now[0];
      }
    };
    CountingRequester<String> network = new CountingRequester<String>();
    InMemoryLruCache<String, Timestamped<Integer>> cache =
        new InMemoryLruCache<String, Timestamped<Integer>>(10);
    Requester<String, Integer> cached = TimestampedCachingRequester.create(cache, network, clock,
        100);
    Result<String, Integer> result = new Result<String, Integer>();

    // At t=1000 the network gives 1 and it is cached. At t=1099 the entry is 99 ms old, under the
    // 100 ms max age, and is served. At t=1100 it is 100 ms old and is fetched again, giving 2.
    cached.request("k", result);
    now[0] += 99;
    cached.request("k", result);
    assertEquals(1, network.requests.size());
    now[0] += 1;
    cached.request("k", result);
    assertEquals(2, network.requests.size());
    assertEquals(Integer.valueOf(2), result.value);

    // With max age 0, the entry just cached is not served, and the network is asked a third time.
    Requester<String, Integer> writeOnly = TimestampedCachingRequester.create(cache, network,
        clock, 0);
    writeOnly.request("k", result);
    assertEquals(3, network.requests.size());
  }

  @Test
  public void pathEvicterDropsPagesOfThePostedFeed() {
    InMemoryLruCache<GDataRequest, Integer> pages = new InMemoryLruCache<GDataRequest, Integer>(10);
    GDataRequest comments = request("/videos/v1/comments?start-index=26");
    GDataRequest otherComments = request("/videos/v2/comments");
    pages.put(comments, 1);
    pages.put(otherComments, 2);
    // Posting to /videos/v1/comments drops cached pages with that path whatever their query, here
    // start-index=26, and keeps v2's comments.
    new EvictingRequester.GDataRequestUriPathEvicter<Integer>(pages,
        new CountingRequester<GDataRequest>())
        .request(request("/videos/v1/comments"), new Result<GDataRequest, Integer>());
    assertNull(pages.get(comments));
    assertNotNull(pages.get(otherComments));
  }

  @Test
  public void prefixEvicterDropsPagesOfTheFeedAnEntryIsDeletedFrom() {
    InMemoryLruCache<GDataRequest, Integer> pages = new InMemoryLruCache<GDataRequest, Integer>(10);
    GDataRequest playlist = request("/playlists/PL1?max-results=25");
    GDataRequest similarName = request("/playlists/PL12");
    pages.put(playlist, 1);
    pages.put(similarName, 2);
    // Posting to an entry of PL1 drops PL1's pages; PL12 shares the leading text but is kept, so
    // the match is not on plain text.
    new EvictingRequester.GDataRequestUriPrefixEvicter<Integer>(pages,
        new CountingRequester<GDataRequest>())
        .request(request("/playlists/PL1/entry7"), new Result<GDataRequest, Integer>());
    assertNull(pages.get(playlist));
    assertNotNull(pages.get(similarName));
  }

  @Test
  public void singleItemIsAbsentWhenTheListIsEmpty() {
    Requester<List<String>, List<String>> none = new Requester<List<String>, List<String>>() {
      @Override
      public void request(List<String> request, Callback<List<String>, List<String>> callback) {
        callback.onResponse(request, new ArrayList<String>());
      }
    };
    Result<String, Optional<String>> result = new Result<String, Optional<String>>();
    // An empty list answer becomes an Optional whose get returns null.
    new SingleItemListRequester<String, String>(none).request("v", result);
    assertNull(result.value.get());
  }
}
