/*
 * Hosts a single ChannelController for one channel. Its arguments come either from the extras
 * built by the createIntent factories or from a channel URI in the intent data. When data is
 * present, the username parsed from it is written under "username", replacing any extra with that
 * key. Pressing up launches HomeActivity.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.core.utils.ExternalIntents;
import com.google.anqroid.youtube.coreicecream.Controller;
import com.google.anqroid.youtube.coreicecream.SingleControllerActivity;

public class ChannelActivity extends SingleControllerActivity {

  /**
   * The extras are built by ChannelController.createArguments, and newController later hands them
   * to the controller.
   */
  public static Intent createIntent(Context context, String username) {
    return new Intent(context, ChannelActivity.class)
        .putExtras(ChannelController.createArguments(username));
  }

  public static Intent createIntent(Context context, String username,
      int selectedCardId, Uri unsubscribeUri) {
    return new Intent(context, ChannelActivity.class)
        .putExtras(ChannelController.createArguments(username,
            selectedCardId, unsubscribeUri));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableUpNavigation(true);
    getActionBar().setLogo(R.drawable.youtube_logo);
  }

  @Override
  protected Controller newController(Bundle arguments) {
    YouTubeApplication app = (YouTubeApplication) getApplication();
    if (getIntent().getData() != null) {
      // The arguments can be null, so a Bundle is created before the parsed username is added to
      // it.
      if (arguments == null) {
        arguments = new Bundle();
      }
      arguments.putString("username",
          ExternalIntents.parseYouTubeChannelUri(getIntent().getData()));
    }
    // Each controller gets its own new TabletNavigation that is bound to this activity.
    return new ChannelController(app, this, new TabletNavigation(this), arguments);
  }

  @Override
  protected void onUpPressed() {
    // Up starts HomeActivity through an intent instead of just finishing this activity.
    startActivity(HomeActivity.createIntent(this));
  }
}
