package com.google.anqroid.youtube.app.honeycomb;

import android.app.Activity;
import android.os.Bundle;

import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.phone.HomeActivity;

/**
 * The launcher: opens the home of the screen family the device gets, phone or tablet.
 */
public class LauncherActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    YouTubeApplication application = (YouTubeApplication) getApplication();
    startActivity(application.getPlatformUtil().isTablet(this)
        ? com.google.anqroid.youtube.app.honeycomb.tablet.HomeActivity.createIntent(this)
        : HomeActivity.createIntent(this));
    // The launcher finishes at once, so Back from the home screen doesn't return to it.
    finish();
  }
}
