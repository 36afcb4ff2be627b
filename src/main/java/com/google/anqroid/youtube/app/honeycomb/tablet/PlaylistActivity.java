/*
 * Tablet activity that hosts a single PlaylistController. createIntent packs the playlist uri and
 * authenticate flag into extras, newController hands those extras to the controller with tablet
 * navigation, and Up always goes to the home screen.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.coreicecream.Controller;
import com.google.anqroid.youtube.coreicecream.SingleControllerActivity;

public class PlaylistActivity extends SingleControllerActivity {

  public static Intent createIntent(Context context, Uri playlistUri, boolean authenticate) {
    return new Intent(context, PlaylistActivity.class)
        .putExtras(PlaylistController.createArguments(playlistUri, authenticate));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableUpNavigation(true);
    getActionBar().setLogo(R.drawable.icon);
  }

  @Override
  protected Controller newController(Bundle savedInstanceState) {
    YouTubeApplication app = (YouTubeApplication) getApplication();
    // The intent extras built by createIntent become the controller's arguments.
    // savedInstanceState is not passed to the controller here.
    return new PlaylistController(app, this, new TabletNavigation(this), getIntent().getExtras());
  }

  @Override
  protected void onUpPressed() {
    // Up starts the home activity instead of just finishing this one.
    startActivity(HomeActivity.createIntent(this));
  }

}
