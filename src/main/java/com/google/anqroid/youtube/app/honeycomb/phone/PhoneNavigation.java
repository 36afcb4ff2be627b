/*
 * Implements Navigation for phone screens by starting the target activity with an Intent from that
 * activity's createIntent factory, always from the activity given at construction. toBrowse and
 * toMyChannel do nothing. toHome does nothing when the current screen is already HomeActivity.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.honeycomb.SettingsActivity;
import com.google.anqroid.youtube.core.model.Video;

public class PhoneNavigation implements Navigation {

  /**
   * This activity launches every screen, so each destination opens on top of it in the same task.
   */
  private final Activity activity;

  public PhoneNavigation(Activity activity) {
    this.activity = activity;
  }

  /**
   * This method is empty on phones, so calls to it do nothing.
   */
  public void toBrowse() {
  }

  public void toChannel(String title) {
    activity.startActivity(ChannelActivity.createIntent(activity, title));
  }

  public void toChannel(String title, int tabId, Uri unsubscribeUri) {
    activity.startActivity(ChannelActivity.createIntent(activity, title, tabId, unsubscribeUri));
  }

  public void toPlaylist(Uri uri, boolean authenticate) {
    activity.startActivity(PlaylistActivity.createIntent(activity, uri, authenticate));
  }

  public void toHome() {
    // This check avoids stacking a second home screen on top of the current one.
    if (!(activity instanceof HomeActivity)) {
      activity.startActivity(HomeActivity.createIntent(activity));
    }
  }

  /**
   * This method is empty on phones, like toBrowse.
   */
  public void toMyChannel() {
  }

  public void toMyUploads() {
    activity.startActivity(MyUploadsActivity.createIntent(activity));
  }

  public void toMyFavorites() {
    activity.startActivity(MyFavoritesActivity.createIntent(activity));
  }

  public void toMyPlaylists() {
    activity.startActivity(MyPlaylistsActivity.createIntent(activity));
  }

  public void toMySubscriptions() {
    activity.startActivity(MySubscriptionsActivity.createIntent(activity));
  }

  public void toSearch(String query) {
    activity.startActivity(ResultsActivity.createIntent(activity, query));
  }

  public void toWatch(String videoId, boolean authenticate) {
    activity.startActivity(WatchActivity.createIntent(activity, videoId, authenticate));
  }

  public void toWatchArtist(String artist) {
    activity.startActivity(WatchActivity.createArtistIntent(activity, artist));
  }

  public void toWatchFavorite(String videoId, Uri favoriteUri) {
    activity.startActivity(WatchActivity.createFavoriteIntent(activity, videoId, favoriteUri));
  }

  public void toWatchPlaylist(Uri uri, int startIndex, boolean authenticate) {
    activity.startActivity(
        WatchActivity.createPlaylistIntent(activity, uri, startIndex, authenticate));
  }

  public void toEditVideo(Video video) {
    activity.startActivity(EditVideoActivity.createIntent(activity, video));
  }

  public void toSettings() {
    // SettingsActivity is started with a plain Intent because it has no createIntent factory here.
    activity.startActivity(new Intent(activity, SettingsActivity.class));
  }

  public void toLive() {
    activity.startActivity(LiveActivity.createIntent(activity));
  }
}
