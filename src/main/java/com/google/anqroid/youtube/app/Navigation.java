package com.google.anqroid.youtube.app;

import android.net.Uri;

import com.google.anqroid.youtube.core.model.Video;

/**
 * Encapsulates all navigation between major app screens.
 */
public interface Navigation {

  void toHome();

  void toLive();

  /**
   * queueFeed asks that the current feed be kept as the play queue, not just the single video.
   */
  void toWatch(String videoId, boolean queueFeed);

  /**
   * startIndex is the position in the playlist where playback starts.
   */
  void toWatchPlaylist(Uri playlistUri, int startIndex, boolean launchedFromUri);

  void toWatchArtist(String artist);

  void toWatchFavorite(String videoId, Uri playListUri);

  void toChannel(String username);

  /**
   * viewId and videoUri pick the tab and video shown on arrival in the channel.
   */
  void toChannel(String username, int viewId, Uri videoUri);

  void toSearch(String query);

  void toPlaylist(Uri playlistUri, boolean queueFeed);

  void toMyChannel();

  void toMyFavorites();

  void toMyUploads();

  void toMySubscriptions();

  void toMyPlaylists();

  void toEditVideo(Video video);

  void toSettings();

  void toBrowse();
}
