/*
 * Hosts the shared channel controller on phones and gives it phone navigation. Up sends the user
 * to the phone home screen.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.tablet.ChannelController;
import com.google.anqroid.youtube.coreicecream.Controller;
import com.google.anqroid.youtube.coreicecream.SingleControllerActivity;

/**
 * The phone channel screen: the channel controller with the phone navigation, so its rows open
 * phone screens and Up goes to the phone home.
 */
public class ChannelActivity extends SingleControllerActivity {

  /**
   * ChannelController builds the extras, so the keys it reads match the ones written here. The
   * second form also carries a selected card id and an unsubscribe Uri.
   */
  public static Intent createIntent(Context context, String username) {
    return new Intent(context, ChannelActivity.class)
        .putExtras(ChannelController.createArguments(username));
  }

  public static Intent createIntent(Context context, String username, int selectedCardId,
      Uri unsubscribeUri) {
    return new Intent(context, ChannelActivity.class)
        .putExtras(ChannelController.createArguments(username, selectedCardId, unsubscribeUri));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableUpNavigation(true);
  }

  @Override
  protected Controller newController(Bundle arguments) {
    return new ChannelController((YouTubeApplication) getApplication(), this,
        new PhoneNavigation(this), arguments);
  }

  @Override
  protected void onUpPressed() {
    // HomeActivity here is the phone one from this package, not the tablet home of the same name.
    startActivity(HomeActivity.createIntent(this));
  }
}
