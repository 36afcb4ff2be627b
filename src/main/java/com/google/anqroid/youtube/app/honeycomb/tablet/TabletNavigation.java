/*
 * Most navigation requests start a tablet activity from the given activity. The four "my"
 * destinations all open the user's channel screen, toWatchArtist throws
 * UnsupportedOperationException, and toLive starts nothing.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.honeycomb.SettingsActivity;
import com.google.anqroid.youtube.core.model.Video;

/**
 * An implementation of Navigation for Honeycomb tablets.
 */
public class TabletNavigation implements Navigation {

  /**
   * The activity every intent is built from and started by, held for this object's lifetime.
   */
  private final Activity activity;

  public TabletNavigation(Activity activity) {
    this.activity = activity;
  }

  public void toHome() {
    activity.startActivity(HomeActivity.createHomeIntent(activity));
  }
  
  public void toBrowse() {
    activity.startActivity(HomeActivity.createBrowseIntent(activity));
  }
  
  public void toMyChannel() {
    activity.startActivity(HomeActivity.createMyChannelIntent(activity));
  }
  
  /**
   * Uploads, favorites, playlists and subscriptions all delegate to toMyChannel and so open the
   * same channel screen.
   */
  public void toMyUploads() {
    toMyChannel();
  }

  public void toMyFavorites() {
    toMyChannel();
  }

  public void toMyPlaylists() {
    toMyChannel();
  }

  public void toMySubscriptions() {
    toMyChannel();
  }

  public void toChannel(String user) {
    activity.startActivity(ChannelActivity.createIntent(activity, user));
  }

  /**
   * Opens a channel on a chosen tab; the unsubscribe URI is handed to ChannelActivity's intent
   * unchanged.
   */
  public void toChannel(String user, int selectedTabId, Uri unsubscribeUri) {
    activity.startActivity(ChannelActivity.createIntent(activity, user, selectedTabId,
        unsubscribeUri));
  }

  public void toPlaylist(Uri playlistUri, boolean authenticate) {
    activity.startActivity(PlaylistActivity.createIntent(activity, playlistUri, authenticate));
  }

  public void toSearch(String query) {
    activity.startActivity(ResultsActivity.createIntent(activity, query));
  }

  public void toWatch(String videoId, boolean authenticate) {
    activity.startActivity(WatchActivity.createIntent(activity, videoId, authenticate));
  }

  public void toWatchArtist(String artistId) {
    // Artist playback is not offered here; calling this throws instead of navigating.
    throw new UnsupportedOperationException();
  }

  public void toWatchFavorite(String videoId, Uri unfavoriteUri) {
    activity
        .startActivity(WatchActivity.createFavoriteIntent(activity, videoId, unfavoriteUri));
  }
  
  /**
   * The start index picks which playlist entry plays first, for example the tapped position from
   * the playlist screen.
   */
  public void toWatchPlaylist(Uri playlistUri, int startIndex, boolean authenticate) {
    activity.startActivity(WatchActivity.createPlaylistIntent(activity, playlistUri, startIndex,
        authenticate));
  }

  public void toLive() {
    // No live screen in the tablet UI.
  }

  public void toSettings() {
    activity.startActivity(new Intent(activity, SettingsActivity.class));
  }

  public void toEditVideo(Video video) {
  }
}
