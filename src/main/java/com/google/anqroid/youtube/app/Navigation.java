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
   * authenticate asks for the video as the signed-in user's (a private upload).
   */
  void toWatch(String videoId, boolean authenticate);

  /**
   * startIndex is the position in the playlist where playback starts.
   */
  void toWatchPlaylist(Uri playlistUri, int startIndex, boolean authenticate);

  void toWatchArtist(String artist);

  void toWatchFavorite(String videoId, Uri unfavoriteUri);

  void toChannel(String username);

  /**
   * tabId picks the tab shown on arrival in the channel; unsubscribeUri is the subscription's.
   */
  void toChannel(String username, int tabId, Uri unsubscribeUri);

  void toSearch(String query);

  void toPlaylist(Uri playlistUri, boolean authenticate);

  void toMyChannel();

  void toMyFavorites();

  void toMyUploads();

  void toMySubscriptions();

  void toMyPlaylists();

  void toEditVideo(Video video);

  void toSettings();

  void toBrowse();
}
