/*
 * Provides the base activity that sets up the action bar, pulls shared services from the
 * application object and blocks use until the terms of service are accepted. onCreate builds the
 * navigation, then the menu helper and then the feedback helper, and later callbacks for the menu,
 * search and up button hand off to them. Subclasses adjust behaviour through the hooks isTopLevel,
 * onConfiguration and onOnCreateDialog, while setContentView, onCreateDialog and onActivityResult
 * are final. Dialog id 26 is taken by the feedback dialog. Activity results go to the user
 * authorizer first and reach ExternalIntents only when the authorizer does not consume them.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.ui.MenuHelperImpl;
import com.google.anqroid.youtube.app.ui.FeedbackDialogHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.utils.ExternalIntents;

/**
 * A base class for some common behavior across all Activities in the YouTube
 * app.
 */
public abstract class YouTubeActivity extends Activity {

  private YouTubeApplication application;
  private Analytics analytics;
  private ActionBar actionBar;
  private Navigation navigation;
  private MenuHelperImpl menuHelper;
  private SharedPreferences preferences;
  private FeedbackDialogHelper feedbackDialogHelper;
  private Dialog tosDialog;
  /**
   * Set to true in onCreate and checked in onPause to decide whether the search view is collapsed
   * when the activity leaves the foreground.
   */
  private boolean collapseSearchViewOnPause;

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // With this key mode, typing on the keyboard starts a local search, which calls
    // onSearchRequested and expands the action-bar search view.
    setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    // Volume keys adjust the music stream even when nothing is playing yet.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    collapseSearchViewOnPause = true;
    actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.setIcon(R.drawable.logo_youtube);
    // Top-level activities show the logo; others show the up affordance, whose clicks arrive as
    // android.R.id.home in onOptionsItemSelected.
    if (isTopLevel()) {
      actionBar.setLogo(R.drawable.youtube_logo);
    } else {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }
    this.application = (YouTubeApplication) getApplication();
    this.analytics = application.getAnalytics();
    // The hook runs before preferences, navigation and the menu helper are assigned, so an
    // override that calls getNavigation or getMenuHelper gets null.
    onConfiguration(application);
    this.preferences = application.getPreferences();
    this.navigation = new PhoneNavigation(this);
    // The menu helper takes the navigation, so navigation must be built first.
    this.menuHelper = new MenuHelperImpl(this, navigation);
    this.feedbackDialogHelper = new FeedbackDialogHelper(this);
    // Accepting records acceptance on the application; rejecting or cancelling, including with the
    // back key, finishes the activity.
    if (!application.areTermsAccepted()) {
      tosDialog = createTosDialog();
      tosDialog.show();
    }
  }

  @Override
  protected void onPause() {
    if (collapseSearchViewOnPause) {
      menuHelper.collapseSearchView();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The page name is the runtime subclass's simple name, sent on every resume and not only on
    // creation.
    analytics.trackPage(getClass().getSimpleName());
  }

  @Override
  protected void onDestroy() {
    // Dismissing here keeps a dialog that is still showing from outliving its activity's window.
    if (tosDialog != null) {
      tosDialog.dismiss();
    }
    super.onDestroy();
  }

  protected void setActionBarTitle(int resId) {
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
    actionBar.setTitle(resId);
  }

  protected void setActionBarTitle(String title) {
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
    actionBar.setTitle(title);
  }

  protected void clearActionBarTitle() {
    // A value of 0 under the DISPLAY_SHOW_TITLE mask clears only the title flag and leaves the
    // other display options as they are.
    actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
  }

  /**
   * Returns true if this activity is a top level activity.
   */
  protected boolean isTopLevel() {
    return false;
  }
  
  @Override
  public final void setContentView(int resId) {
    super.setContentView(resId);
  }

  @Override
  public final void setContentView(View view) {
    super.setContentView(view);
  }

  @Override
  public final void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
  }

  protected void onConfiguration(YouTubeApplication application) {
    // Do nothing.
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    return menuHelper.onCreateMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The home/up item always navigates home, whether or not the activity is top level.
    if (item.getItemId() == android.R.id.home) {
      navigation.toHome();
      return true;
    } else {
      return menuHelper.onMenuItemSelected(item);
    }
  }

  @Override
  public boolean onSearchRequested() {
    menuHelper.expandSearchView(true);
    // Returns true without calling super, so the action-bar search view handles the search instead
    // of the framework's search UI.
    return true;
  }

  protected final Navigation getNavigation() {
    return navigation;
  }

  protected final MenuHelperImpl getMenuHelper() {
    return menuHelper;
  }
  
  @Override
  @Deprecated
  protected final Dialog onCreateDialog(int id) {
    // The legacy path forwards null args, so it reaches the one-argument onOnCreateDialog hook
    // through the switch below.
    return onCreateDialog(id, null);
  }

  @Override
  protected final Dialog onCreateDialog(int id, Bundle args) {
    // No dialog is built for an activity that is already closing.
    if (isFinishing()) {
      return null;
    }
    Dialog dialog = null;
    switch (id) {
      case 26: // feedback dialog
        dialog = feedbackDialogHelper.createDialog();
        break;
      default:
        // Non-null args go to the two-argument hook and null args go to the one-argument hook;
        // both return null unless a subclass overrides them.
        dialog = args != null ? onOnCreateDialog(id, args) : onOnCreateDialog(id);
    }
    return dialog;
  }

  protected Dialog onOnCreateDialog(int id, Bundle args) {
    return null;
  }

  protected Dialog onOnCreateDialog(int id) {
    return null;
  }

  private Dialog createTosDialog() {
    View view = getLayoutInflater().inflate(R.layout.dialog_tos, null, false);
    AlertDialog result = new AlertDialog.Builder(this)
        .setTitle(R.string.tos_notification_title)
        .setView(view)
        .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            application.onTermsAccepted();
          }
        })
        .setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        })
        .create();
    result.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming MENU and SEARCH keeps the options menu and search from opening over the terms
        // dialog; other keys, such as back, still reach it and can cancel it.
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH;
      }
    });
    return result;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The authorizer gets the first chance at the result, and ExternalIntents sees it only when
    // the authorizer returns false.
    if (!application.getUserAuthorizer().onActivityResult(this,
        requestCode, resultCode, data)) {
      ExternalIntents.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  public final Analytics getAnalytics() {
    return analytics;
  }
}
