package com.google.anqroid.youtube.core;

import com.google.anqroid.youtube.core.client.AnalyticsClient;
import com.google.anqroid.youtube.core.model.Stream;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Reports what the user does: pages seen, actions, videos picked from lists, and playback. Events
 * go to the analytics client as a category, an action and a value.
 */
public class Analytics {

  /** The lists from which a video can be picked. */
  public enum VideoCategory {
    ArtistTracks, Browse, ChannelActivity, ChannelFavorites, ChannelUploads, Favorites, HomeFeed,
    Live, Playlist, RelatedArtist, RelatedVideos, SearchResults, Uploads
  }

  private final AnalyticsClient client;

  public Analytics(AnalyticsClient client) {
    this.client = Preconditions.checkNotNull(client, "client can't be null");
  }

  public void trackPage(String page) {
    client.trackPage(page);
  }

  public void trackEvent(String action) {
    // No label and a zero value.
    trackEvent(action, null, 0);
  }

  public void trackEvent(String action, String label) {
    trackEvent(action, label, 0);
  }

  public void trackEvent(String action, String label, int value) {
    client.trackEvent(action, label, value);
  }

  /** A video picked at a position of a list. */
  public void trackPlaySelectedEvent(VideoCategory category, int position) {
    // The category's enum name becomes the label and the list position the value.
    trackEvent("PlaySelected", category.name(), position);
  }

  public void trackPlaybackEvent(String action, Video video, Stream.Quality quality) {
    trackPlaybackEvent(action, video, quality, 0);
  }

  public void trackPlaybackEvent(String action, Video video, Stream.Quality quality, int value) {
    // The label is the video id, a slash, then the quality. A null video or quality shows as
    // "null" in its part, e.g. "null/" followed by the quality.
    trackEvent(action, (video != null ? video.id : null) + "/" + quality, value);
  }
}
