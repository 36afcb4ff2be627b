/*
 * Tablet home screen hosting three tabbed controllers (home, browse and my channel) that share one
 * TabletNavigation. The static factories build launch intents that carry a
 * "selected_controller_index" extra; the search variant also sets a search action, which onCreate
 * answers by opening search. Options menu handling shows either sign in or sign out, and signing
 * out reloads the home feed or leaves my channel.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.coreicecream.TabbedControllersActivity;

public class HomeActivity extends TabbedControllersActivity {
  private YouTubeApplication application;

  private HomeController homeController;
  private BrowseController browseController;
  private MyChannelController myChannelController;
  private Navigation navigation;

  /**
   * Besides the flags, the intent carries ACTION_MAIN and CATEGORY_LAUNCHER, which later factories
   * either keep or replace.
   */
  public static Intent createIntent(Context context) {
    // FLAG_ACTIVITY_CLEAR_TOP to close all the activities above this one
    // FLAG_ACTIVITY_NEW_TASK to avoid the task affinity and allocate the
    // activity on a new task
    return new Intent(context, HomeActivity.class).setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).setAction(
        Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  public static Intent createHomeIntent(Context context) {
    return createIntent(context).putExtra("selected_controller_index", 0);
  }

  /**
   * Builds on the home intent, so it also selects index 0 and only swaps the action for the search
   * action checked in onCreate.
   */
  public static Intent createSearchIntent(Context context) {
    return createHomeIntent(context).setAction("com.google.anqroid.youtube.action.search");
  }

  public static Intent createBrowseIntent(Context context) {
    return createIntent(context).putExtra("selected_controller_index", 1);
  }

  public static Intent createMyChannelIntent(Context context) {
    return createIntent(context).putExtra("selected_controller_index", 2);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before super.onCreate sets up the content.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);

    application = (YouTubeApplication) getApplication();
    navigation = new TabletNavigation(this);

    homeController = new HomeController(application, this, navigation, null);
    browseController = new BrowseController(application, this, navigation, null);
    myChannelController = new MyChannelController(application, this, navigation, null);

    addController(R.string.menu_home, homeController, savedInstanceState);
    addController(R.string.menu_browse, browseController, savedInstanceState);
    addController(R.string.menu_my_channel, myChannelController, savedInstanceState);
    // Only browse and my channel get action bar padding; the home controller sets its own action
    // bar background in onStart.
    addPaddingForActionBar(browseController);
    addPaddingForActionBar(myChannelController);

    getActionBar().setLogo(R.drawable.ic_logo_youtube_HD_holo_dark);

    Intent intent = getIntent();
    // Only on a fresh launch; after recreation the saved state keeps the previously selected
    // controller.
    if (savedInstanceState == null) {
      selectControllerFromExtras(intent.getExtras());
    }

    /*
     * Pop up the search dialog if we were started with the search action; like the tab, not again
     * after recreation.
     */
    if (intent != null && savedInstanceState == null) {
      if ("com.google.anqroid.youtube.action.search".equals(intent.getAction())) {
        onSearchRequested();
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    // A later intent only reselects the controller. The search action is not checked here, so a
    // search intent reaching a running instance just selects index 0.
    selectControllerFromExtras(intent.getExtras());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.home_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Exactly one of sign in and sign out is visible and enabled, depending on the current sign-in
    // state.
    boolean signedIn = application.getUserAuthorizer().isSignedIn();
    menu.findItem(R.id.menu_sign_out).setEnabled(signedIn).setVisible(signedIn);
    menu.findItem(R.id.menu_sign_in).setEnabled(!signedIn).setVisible(!signedIn);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.menu_sign_out:
        application.getUserAuthorizer().signOut();
        closeOptionsMenu();
        // Invalidating makes onPrepareOptionsMenu run again and swap the items to sign in.
        invalidateOptionsMenu();
        // Reset feeds if we currently have any.
        if (getSelectedController() == homeController) {
          // Peeking after sign-out leads to HomeController.onNotAuthenticated, which reloads the
          // public feed in place of the personal one.
          application.getUserAuthorizer().peek(homeController);
        }
        if (getSelectedController() == myChannelController) {
          navigation.toHome();
        }
        break;
      case R.id.menu_sign_in:
        closeOptionsMenu();
        invalidateOptionsMenu();
        // Sign-in is reached by opening the my channel controller.
        navigation.toMyChannel();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }
}
