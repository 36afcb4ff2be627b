/*
 * Answers one request for the home feed by sending two source requests and merging their pages.
 * request picks the sources by whether the request carries a user's auth and keeps them in
 * insertion order. It hands them to a new Gathering, which sends each one through the same
 * requester and counts the answers. When the last answer arrives, the pages are joined in source
 * order with duplicates dropped. Each kept video's label is written to the map returned by
 * getVideoSources, which is shared by every request made on this object.
 */
package com.google.anqroid.youtube.app;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.GDataRequests.StandardFeed;
import com.google.anqroid.youtube.core.async.GDataRequests.TimeFilter;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The home feed, gathered from several feeds into one page: for everyone the most viewed videos of
 * the day and the top rated of the week in the country; for a signed-in user the new videos of
 * the subscriptions and the recommendations. Each video is labelled with the feed it came from.
 */
public class TheFeed implements Requester<GDataRequest, Page<Video>> {

  private final Requesters requesters;
  private final String country;
  /**
   * Written from whichever thread delivers a gathering's last answer, hence a concurrent map.
   * Labels build up across requests, and a later request overwrites an id's earlier label.
   */
  private final ConcurrentHashMap<String, Integer> videoSources =
      new ConcurrentHashMap<String, Integer>();

  public TheFeed(Requesters requesters, String country) {
    this.requesters = Preconditions.checkNotNull(requesters);
    this.country = country;
  }

  /** The label of each video's source feed, by video id, as the feed's pages arrive. */
  public Map<String, Integer> getVideoSources() {
    return videoSources;
  }

  @Override
  public void request(GDataRequest request, Callback<GDataRequest, Page<Video>> callback) {
    // Insertion order sets the merge order, so a video found in both feeds keeps the label of the
    // source put here first.
    Map<GDataRequest, Integer> sources = new LinkedHashMap<GDataRequest, Integer>();
    Requester<GDataRequest, Page<Video>> requester;
    // For a signed-in user both the subscriptions request and the recommendations request go
    // through the recommended-videos requester chosen below.
    if (request.userAuth != null) {
      sources.put(GDataRequests.getMySubscriptionUpdatesRequest(request.userAuth, 25),
          R.string.feed_source_subscriptions);
      sources.put(GDataRequests.getMyRecommendationsRequest(request.userAuth),
          R.string.feed_source_recommended);
      requester = requesters.getMyRecommendedVideosRequester();
    } else {
      sources.put(GDataRequests.getStandardFeedRequest(StandardFeed.MOST_VIEWED, null, country,
          TimeFilter.TODAY), R.string.feed_source_most_viewed);
      sources.put(GDataRequests.getStandardFeedRequest(StandardFeed.TOP_RATED, null, country,
          TimeFilter.THIS_WEEK), R.string.feed_source_top_rated);
      requester = requesters.getStandardFeedRequester();
    }
    // A fresh gathering per call keeps the pages and counts of overlapping requests apart; both
    // branches put two sources, so it waits for two answers.
    new Gathering(request, sources, callback).start(requester);
  }

  /** One gathering of the source feeds into a page, answered once every source has answered. */
  private final class Gathering implements Callback<GDataRequest, Page<Video>> {
    private final GDataRequest request;
    private final Map<GDataRequest, Integer> sources;
    private final Callback<GDataRequest, Page<Video>> callback;
    private final Map<GDataRequest, Page<Video>> pages =
        new LinkedHashMap<GDataRequest, Page<Video>>();
    /**
     * Only the latest failure is kept, and it is passed on only when no source returned a page.
     */
    private Exception error;
    /**
     * Counts pages and failures alike; read and written only under the lock on this gathering.
     */
    private int answered;

    Gathering(GDataRequest request, Map<GDataRequest, Integer> sources,
        Callback<GDataRequest, Page<Video>> callback) {
      this.request = request;
      this.sources = sources;
      this.callback = callback;
    }

    void start(Requester<GDataRequest, Page<Video>> requester) {
      for (GDataRequest source : sources.keySet()) {
        // The same gathering is the callback for every source, so answers are told apart by the
        // source request passed back with them.
        requester.request(source, this);
      }
    }

    @Override
    public void onResponse(GDataRequest source, Page<Video> page) {
      answer(source, page, null);
    }

    @Override
    public void onError(GDataRequest source, Exception exception) {
      answer(source, null, exception);
    }

    private void answer(GDataRequest source, Page<Video> page, Exception exception) {
      // Storing and counting the answer under one lock means that, with one answer per source,
      // only the final answer gets past the count check and goes on to merge.
      synchronized (this) {
        if (page != null) {
          pages.put(source, page);
        } else {
          error = exception;
        }
        if (++answered < sources.size()) {
          return;
        }
      }
      // Example: with two sources, if one fails and one returns a page, the count reaches 2 with
      // one page stored and the merge goes ahead without the failure; only when both fail is the
      // error passed on.
      if (pages.isEmpty()) {
        callback.onError(request, error);
        return;
      }
      List<Video> videos = new ArrayList<Video>();
      Set<String> seen = new HashSet<String>();
      for (GDataRequest each : sources.keySet()) {
        Page<Video> sourcePage = pages.get(each);
        if (sourcePage == null) {
          continue;
        }
        for (Video video : sourcePage) {
          // HashSet.add returns false for an id already taken from an earlier source, so a video
          // in both subscriptions and recommendations is listed once and labelled as a
          // subscription.
          if (seen.add(video.id)) {
            videoSources.put(video.id, sources.get(each));
            videos.add(video);
          }
        }
      }
      // The total is the merged count, so it matches exactly the entries the page holds.
      callback.onResponse(request,
          new Page.Builder<Video>().entries(videos).totalResults(videos.size()).build());
    }
  }
}
