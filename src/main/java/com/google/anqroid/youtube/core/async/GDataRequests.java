/*
 * Turns video ids, user names, feed kinds, filters and URIs taken from earlier answers into
 * GDataRequest values, which other code sends and caches. Many reads join path segments onto
 * BASE_URI through feed() and add query parameters such as time or max-results. Writes also carry
 * an Atom entry: escaped text wrapped between ENTRY_START and ENTRY_END. Each getMy... method
 * attaches the signed-in user's UserAuth. Requests built from the same arguments are equal, so
 * callers get the same cache key each time.
 */
package com.google.anqroid.youtube.core.async;

import android.net.Uri;
import android.text.TextUtils;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;

import java.util.Locale;

/**
 * Builds the requests of the video data API: the URIs of its feeds and entries, and the Atom
 * entries that writes send.
 */
public final class GDataRequests {

  /** The data API's address: the app's own, reached through the platform's proxy setting. */
  public static final String BASE_URI = "http://data.video.example/feeds/api";
  public static final Uri CATEGORIES_URI =
      Uri.parse("http://data.video.example/schemas/2007/categories.cat");
  public static final Uri DEVICE_REGISTRATION_URI =
      Uri.parse("http://data.video.example/deviceregistration/v1/devices");
  /** Where an upload is opened; the answer's Location is where its bytes go. */
  public static final Uri UPLOADS_URI =
      Uri.parse("http://uploads.video.example/feeds/api/users/default/uploads");

  /**
   * Opening tag of every entry sent here. It declares Atom as the default namespace and binds the
   * yt prefix used by yt:privacy, yt:rating and the other yt elements. Each body is this tag, its
   * elements, then ENTRY_END.
   */
  private static final String ENTRY_START = "<entry xmlns=\"http://www.w3.org/2005/Atom\""
      + " xmlns:yt=\"http://data.video.example/schemas/2007\">";
  private static final String ENTRY_END = "</entry>";

  /** How far back in time a feed reaches. */
  public enum TimeFilter {
    TODAY("today", R.string.time_filter_today),
    THIS_WEEK("this_week", R.string.time_filter_this_week),
    THIS_MONTH("this_month", R.string.time_filter_this_month),
    ALL_TIME("all_time", R.string.time_filter_all_time);

    /**
     * The value sent as the time query parameter; stringId is the resource id of the label shown
     * for it.
     */
    public final String param;
    public final int stringId;

    TimeFilter(String param, int stringId) {
      this.param = param;
      this.stringId = stringId;
    }
  }

  /** The standard feeds of ranked videos. */
  public enum StandardFeed {
    TOP_RATED("top_rated"),
    TOP_FAVORITES("top_favorites"),
    MOST_VIEWED("most_viewed"),
    MOST_DISCUSSED("most_discussed");

    /**
     * Last path segment of a standard feed; getStandardFeedRequest may join a category term to it
     * with an underscore.
     */
    public final String feedId;

    StandardFeed(String feedId) {
      this.feedId = feedId;
    }
  }

  /** The statistics a category can be ranked by, each with its standard feed. */
  public enum StatisticFilter {
    MOST_VIEWED(StandardFeed.MOST_VIEWED, R.string.top_video_filter_most_viewed),
    TOP_RATED(StandardFeed.TOP_RATED, R.string.top_video_filter_top_rated),
    TOP_FAVORITES(StandardFeed.TOP_FAVORITES, R.string.top_video_filter_top_favorites),
    MOST_DISCUSSED(StandardFeed.MOST_DISCUSSED, R.string.top_video_filter_most_discussed);

    /**
     * The standard feed that ranks by this statistic; stringId is its label resource.
     */
    public final StandardFeed feed;
    public final int stringId;

    StatisticFilter(StandardFeed feed, int stringId) {
      this.feed = feed;
      this.stringId = stringId;
    }
  }

  /** The charts of live events. */
  public enum LiveFeed {
    FEATURED("featured"),
    LIVE_NOW("live_now"),
    UPCOMING("upcoming"),
    RECENTLY_BROADCASTED("recently_broadcasted");

    /**
     * Last path segment under charts/live/events.
     */
    public final String chartId;

    LiveFeed(String chartId) {
      this.chartId = chartId;
    }
  }

  /** How far ahead the upcoming live events reach. */
  public enum UpcomingTimeFilter {
    NEXT_7_DAYS("next_7_days");

    /**
     * Sent as the window query parameter by getUpcomingLiveChartRequest.
     */
    public final String param;

    UpcomingTimeFilter(String param) {
      this.param = param;
    }
  }

  private GDataRequests() {
  }

  /**
   * Starts from BASE_URI and adds each segment with appendPath, which encodes it, so an id holding
   * a slash or space stays one segment. For example, feed("users", "default", "uploads") gives
   * BASE_URI/users/default/uploads.
   */
  private static Uri.Builder feed(String... segments) {
    Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
    for (String segment : segments) {
      builder.appendPath(segment);
    }
    return builder;
  }

  /**
   * Writes the number with String.valueOf; no range is checked, so 0 or a negative count goes out
   * as given.
   */
  private static Uri.Builder maxResults(Uri.Builder builder, int maxResults) {
    return builder.appendQueryParameter("max-results", String.valueOf(maxResults));
  }

  /**
   * TextUtils.htmlEncode turns <, >, & and both quote marks into entities. User text such as a
   * title holding "<b>" or "&" therefore cannot break out of the XML element it is spliced into.
   */
  private static String escape(String text) {
    return TextUtils.htmlEncode(text);
  }

  private static String videoIdEntry(String videoId) {
    return ENTRY_START + "<id>" + escape(videoId) + "</id>" + ENTRY_END;
  }

  /**
   * Privacy is the constant's name lowercased under Locale.US, so a device locale with other case
   * rules cannot change its letters.
   */
  private static String metadataEntry(String title, String description, Video.Privacy privacy) {
    return ENTRY_START + "<title>" + escape(title) + "</title><content>" + escape(description)
        + "</content><yt:privacy value=\"" + privacy.name().toLowerCase(Locale.US) + "\"/>"
        + ENTRY_END;
  }

  /**
   * Anonymous read of one video entry. Its URI is the one getMyVideoRequest builds, but the two
   * requests differ by their UserAuth.
   */
  public static GDataRequest getVideoRequest(String videoId) {
    return GDataRequest.create(feed("videos", videoId).build());
  }

  /** The video as the user sees it: one's own private videos too, and any other one. */
  public static GDataRequest getMyVideoRequest(String videoId, UserAuth userAuth) {
    return GDataRequest.create(feed("videos", videoId).build(), userAuth);
  }

  /** The streams come with the video entry, so they share its request and cache. */
  public static GDataRequest getStreamsRequest(String videoId) {
    return getVideoRequest(videoId);
  }

  /**
   * Returns the very request of getMyVideoRequest, so the signed-in read of streams shares that
   * cache entry.
   */
  public static GDataRequest getMyStreamsRequest(String videoId, UserAuth userAuth) {
    return getMyVideoRequest(videoId, userAuth);
  }

  /**
   * The path is standardfeeds, then the country when non-empty, then the feed id. For example,
   * TOP_RATED, "Music", "US", TODAY gives BASE_URI/standardfeeds/US/top_rated_Music?time=today.
   * Empty country and category give BASE_URI/standardfeeds/top_rated?time=today.
   */
  public static GDataRequest getStandardFeedRequest(StandardFeed feed, String categoryTerm,
      String country, TimeFilter time) {
    Uri.Builder builder = Uri.parse(BASE_URI).buildUpon().appendPath("standardfeeds");
    if (!TextUtils.isEmpty(country)) {
      builder.appendPath(country);
    }
    builder.appendPath(TextUtils.isEmpty(categoryTerm) ? feed.feedId
        : feed.feedId + "_" + categoryTerm);
    return GDataRequest.create(builder.appendQueryParameter("time", time.param).build());
  }

  /**
   * Reuses the URI of the four-argument form and appends max-results after time; like that form,
   * the result has no user.
   */
  public static GDataRequest getStandardFeedRequest(StandardFeed feed, String categoryTerm,
      String country, TimeFilter time, int maxResults) {
    Uri uri = getStandardFeedRequest(feed, categoryTerm, country, time).uri;
    return GDataRequest.create(maxResults(uri.buildUpon(), maxResults).build());
  }

  /**
   * appendQueryParameter encodes the query text, so spaces or ampersands in it stay inside the q
   * value.
   */
  public static GDataRequest getSearchRequest(String query, TimeFilter time) {
    return GDataRequest.create(feed("videos").appendQueryParameter("q", query)
        .appendQueryParameter("time", time.param).build());
  }

  /**
   * Link-based requests like this one use a URI from an earlier answer exactly as given, adding
   * nothing to it.
   */
  public static GDataRequest getRelatedVideosRequest(Uri relatedUri) {
    return GDataRequest.create(relatedUri);
  }

  public static GDataRequest getRelatedVideosRequest(Uri relatedUri, UserAuth userAuth) {
    return GDataRequest.create(relatedUri, userAuth);
  }

  public static GDataRequest getUploadsRequest(String username) {
    return GDataRequest.create(feed("users", username, "uploads").build());
  }

  public static GDataRequest getFavoritesRequest(String username) {
    return GDataRequest.create(feed("users", username, "favorites").build());
  }

  public static GDataRequest getEventsRequest(String username) {
    return GDataRequest.create(feed("users", username, "events").build());
  }

  public static GDataRequest getUserProfileRequest(String username) {
    return GDataRequest.create(feed("users", username).build());
  }

  /**
   * The path names default rather than a user; only the attached UserAuth tells whose profile is
   * meant.
   */
  public static GDataRequest getMyProfileRequest(UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default").build(), userAuth);
  }

  public static GDataRequest getMyUploadsRequest(UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "uploads").build(), userAuth);
  }

  public static GDataRequest getMyUploadsRequest(UserAuth userAuth, int maxResults) {
    return GDataRequest.create(
        maxResults(feed("users", "default", "uploads"), maxResults).build(), userAuth);
  }

  public static GDataRequest getMyFavoritesRequest(UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "favorites").build(), userAuth);
  }

  public static GDataRequest getMyFavoritesRequest(UserAuth userAuth, int maxResults) {
    return GDataRequest.create(
        maxResults(feed("users", "default", "favorites"), maxResults).build(), userAuth);
  }

  public static GDataRequest getMySubscriptionUpdatesRequest(UserAuth userAuth, int maxResults) {
    return GDataRequest.create(
        maxResults(feed("users", "default", "newsubscriptionvideos"), maxResults).build(),
        userAuth);
  }

  public static GDataRequest getMyRecommendationsRequest(UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "recommendations").build(), userAuth);
  }

  public static GDataRequest getMySubscriptionsRequest(UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "subscriptions").build(), userAuth);
  }

  public static GDataRequest getPlaylistsRequest(String username, int maxResults) {
    return GDataRequest.create(maxResults(feed("users", username, "playlists"), maxResults)
        .build());
  }

  public static GDataRequest getMyPlaylistsRequest(UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "playlists").build(), userAuth);
  }

  public static GDataRequest getMyPlaylistsRequest(UserAuth userAuth, int maxResults) {
    return GDataRequest.create(
        maxResults(feed("users", "default", "playlists"), maxResults).build(), userAuth);
  }

  /** The playlist's feed, read for its header. */
  public static GDataRequest getPlaylistRequest(Uri contentUri) {
    return GDataRequest.create(contentUri);
  }

  /**
   * Builds the same URI, and so an equal request, as getPlaylistVideosRequest with the same id.
   */
  public static GDataRequest getPlaylistRequest(String playlistId) {
    return GDataRequest.create(feed("playlists", playlistId).build());
  }

  public static GDataRequest getMyPlaylistRequest(Uri contentUri, UserAuth userAuth) {
    return GDataRequest.create(contentUri, userAuth);
  }

  /** The playlist's feed, read for its videos. */
  public static GDataRequest getPlaylistVideosRequest(Uri contentUri) {
    return GDataRequest.create(contentUri);
  }

  public static GDataRequest getPlaylistVideosRequest(String playlistId) {
    return GDataRequest.create(feed("playlists", playlistId).build());
  }

  public static GDataRequest getMyPlaylistVideosRequest(Uri contentUri, UserAuth userAuth) {
    return GDataRequest.create(contentUri, userAuth);
  }

  public static GDataRequest getCommentsRequest(Uri commentsUri) {
    return GDataRequest.create(commentsUri);
  }

  /**
   * Built on CATEGORIES_URI rather than BASE_URI, with the language sent as hl and the country as
   * region.
   */
  public static GDataRequest getCategoriesRequest(String language, String country) {
    return GDataRequest.create(CATEGORIES_URI.buildUpon().appendQueryParameter("hl", language)
        .appendQueryParameter("region", country).build());
  }

  public static GDataRequest getBrandingRequest(String username) {
    return GDataRequest.create(feed("users", username, "branding").build());
  }

  public static GDataRequest getLiveEventRequest(Uri selfUri) {
    return GDataRequest.create(selfUri);
  }

  /**
   * UPCOMING is routed to getUpcomingLiveChartRequest with NEXT_7_DAYS, so its URI carries a
   * window parameter. Every other chart is its bare path under charts/live/events.
   */
  public static GDataRequest getLiveFeedRequest(LiveFeed liveFeed) {
    return liveFeed == LiveFeed.UPCOMING
        ? getUpcomingLiveChartRequest(UpcomingTimeFilter.NEXT_7_DAYS)
        : GDataRequest.create(feed("charts", "live", "events", liveFeed.chartId).build());
  }

  public static GDataRequest getFeaturedLiveChartRequest() {
    return getLiveFeedRequest(LiveFeed.FEATURED);
  }

  public static GDataRequest getLiveNowChartRequest() {
    return getLiveFeedRequest(LiveFeed.LIVE_NOW);
  }

  public static GDataRequest getRecentlyBroadcastLiveChartRequest() {
    return getLiveFeedRequest(LiveFeed.RECENTLY_BROADCASTED);
  }

  public static GDataRequest getUpcomingLiveChartRequest(UpcomingTimeFilter window) {
    return GDataRequest.create(feed("charts", "live", "events", LiveFeed.UPCOMING.chartId)
        .appendQueryParameter("window", window.param).build());
  }

  /** The Feed for everyone; its videos are gathered by the app from several feeds. */
  public static GDataRequest getTheFeedRequest() {
    return GDataRequest.create(feed("thefeed").build());
  }

  /** The Feed of a signed-in user. */
  public static GDataRequest getMyFeedRequest(UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "thefeed").build(), userAuth);
  }

  /**
   * Posts a yt:rating entry to the video's ratings feed. The boolean picks like or dislike; no
   * other value can be sent.
   */
  public static GDataRequest getRateRequest(String videoId, UserAuth userAuth, boolean like) {
    return GDataRequest.create(feed("videos", videoId, "ratings").build(), userAuth,
        ENTRY_START + "<yt:rating value=\"" + (like ? "like" : "dislike") + "\"/>" + ENTRY_END);
  }

  /**
   * Posts an entry holding only the escaped video id to the user's favorites feed. Removal later
   * goes to the favorite's own edit URI instead.
   */
  public static GDataRequest getAddToFavoritesRequest(String videoId, UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "favorites").build(), userAuth,
        videoIdEntry(videoId));
  }

  /**
   * Removals and deletions take an edit URI from an earlier answer and carry no entry, only the
   * user.
   */
  public static GDataRequest getRemoveFromFavoritesRequest(Uri editUri, UserAuth userAuth) {
    return GDataRequest.create(editUri, userAuth);
  }

  /**
   * Sends the same id-only entry as getAddToFavoritesRequest, but to the playlist's content URI.
   */
  public static GDataRequest getAddToPlaylistRequest(String videoId, Uri contentUri,
      UserAuth userAuth) {
    return GDataRequest.create(contentUri, userAuth, videoIdEntry(videoId));
  }

  public static GDataRequest getRemoveFromPlaylistRequest(Uri editUri, UserAuth userAuth) {
    return GDataRequest.create(editUri, userAuth);
  }

  /**
   * The entry holds the escaped name as title, an empty summary, and a yt:private element only
   * when isPrivate is true.
   */
  public static GDataRequest getCreatePlaylistRequest(String name, boolean isPrivate,
      UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "playlists").build(), userAuth,
        ENTRY_START + "<title>" + escape(name) + "</title><summary></summary>"
            + (isPrivate ? "<yt:private/>" : "") + ENTRY_END);
  }

  public static GDataRequest getDeletePlaylistRequest(Uri editUri, UserAuth userAuth) {
    return GDataRequest.create(editUri, userAuth);
  }

  public static GDataRequest getSubscribeToActivityRequest(String username, UserAuth userAuth) {
    return getSubscribeRequest("user", username, userAuth);
  }

  public static GDataRequest getSubscribeToUploadsRequest(String username, UserAuth userAuth) {
    return getSubscribeRequest("channel", username, userAuth);
  }

  /**
   * getSubscribeToActivityRequest passes user and getSubscribeToUploadsRequest passes channel.
   * These type values are written unescaped into the category term, while the user name is
   * escaped.
   */
  private static GDataRequest getSubscribeRequest(String type, String username,
      UserAuth userAuth) {
    return GDataRequest.create(feed("users", "default", "subscriptions").build(), userAuth,
        ENTRY_START + "<category term=\"" + type + "\"/><yt:username>" + escape(username)
            + "</yt:username>" + ENTRY_END);
  }

  public static GDataRequest getUnsubscribeRequest(Uri editUri, UserAuth userAuth) {
    return GDataRequest.create(editUri, userAuth);
  }

  /**
   * Posts the escaped comment text as the entry's content to the comments URI.
   */
  public static GDataRequest getAddCommentRequest(Uri commentsUri, UserAuth userAuth,
      String comment) {
    return GDataRequest.create(commentsUri, userAuth,
        ENTRY_START + "<content>" + escape(comment) + "</content>" + ENTRY_END);
  }

  public static GDataRequest getDeleteUploadRequest(Uri editUri, UserAuth userAuth) {
    return GDataRequest.create(editUri, userAuth);
  }

  /** Gives one's own upload this title, description and privacy (a PUT of its entry). */
  public static GDataRequest getEditMetadataRequest(Uri editUri, String title,
      String description, Video.Privacy privacy, UserAuth userAuth) {
    return GDataRequest.create(editUri, userAuth, metadataEntry(title, description, privacy));
  }

  /** Opens the upload of a video with this title, description and privacy. */
  public static GDataRequest getUploadDestinationRequest(String title, String description,
      Video.Privacy privacy, UserAuth userAuth) {
    // Sends the same entry as getEditMetadataRequest, but to UPLOADS_URI, so the title,
    // description and privacy are given when the upload is opened.
    return GDataRequest.create(UPLOADS_URI, userAuth,
        metadataEntry(title, description, privacy));
  }
}
