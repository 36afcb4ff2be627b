/*
 * Tablet activity that hosts an UploadController, which shows the upload form in a dialog instead
 * of a content view.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.os.Bundle;

import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.coreicecream.Controller;
import com.google.anqroid.youtube.coreicecream.SingleControllerActivity;

/**
 * Activity for handling Uploads on tablet devices.
 */
public class UploadActivity extends SingleControllerActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  protected Controller newController(Bundle launchBundle) {
    YouTubeApplication application = (YouTubeApplication) getApplication();
    // Unlike ResultsActivity, this passes the launch bundle straight to the controller.
    return new UploadController(application, this, new TabletNavigation(this),
        launchBundle);
  }
  
}
