/*
 * Tablet screen that hosts a ResultsController for one search query, with up navigation that opens
 * the home screen.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.coreicecream.Controller;
import com.google.anqroid.youtube.coreicecream.SingleControllerActivity;

/**
 * The search results activity for tablet UI.
 */
public class ResultsActivity extends SingleControllerActivity {
  
  /**
   * Carries the query in the extras in the form ResultsController reads from its arguments.
   */
  public static Intent createIntent(Context context, String query) {
    return new Intent(context, ResultsActivity.class)
        .putExtras(ResultsController.createArguments(query));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableUpNavigation(true);
    getActionBar().setLogo(R.drawable.applogo);
  }

  @Override
  protected Controller newController(Bundle launchBundle) {
    YouTubeApplication application = (YouTubeApplication) getApplication();
    // Arguments come from the intent's extras, where createIntent placed the query.
    return new ResultsController(application, this, new TabletNavigation(this), getIntent()
        .getExtras());
  }
  
  @Override
  protected void onUpPressed() {
    // Up starts HomeActivity through its own intent.
    startActivity(HomeActivity.createIntent(this));
  }
}
