/*
 * Inflates the shared main menu and dispatches its item clicks for a host activity. Moves between
 * screens go to the Navigation object, external actions go through ExternalIntents, and some items
 * are logged through the application's Analytics first. Search is left to subclasses through
 * onSearchMenuItemSelected. The host forwards its menu-creation and item-selection callbacks to
 * onCreateMenu and onMenuItemSelected.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.BaseApplication;
import com.google.anqroid.youtube.core.utils.BugReporter;
import com.google.anqroid.youtube.core.utils.ExternalIntents;

/**
 * Manages the menu.
 */
public abstract class MenuHelper {

  protected final Activity activity;
  protected final Analytics analytics;
  
  private final Navigation navigation;
  private final String helpContext;
  
  public MenuHelper(Activity activity, Navigation navigation, String helpContext) {
    this.activity = activity;
    this.navigation = navigation;
    // The application object must be a BaseApplication, or this cast fails at construction.
    this.analytics = ((BaseApplication) activity.getApplication()).getAnalytics();
    this.helpContext = helpContext;
  }
  
  protected abstract void onSearchMenuItemSelected();
  
  public boolean onCreateMenu(Menu menu) {
    MenuInflater inflater = activity.getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);
    return true;
  }

  /**
   * Returns true for each menu id handled below and false for any other, so the host can pass
   * unhandled items on. The method is final, so subclasses change only the search action.
   */
  public final boolean onMenuItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.main_menu_search:
        analytics.trackEvent("Search", activity.getClass().getSimpleName());
        onSearchMenuItemSelected();
        return true;
      case R.id.main_menu_settings:
        navigation.toSettings();
        return true;
      case R.id.main_menu_report_bug:
        // When BugReporter finds the feedback app, the activity's managed dialog with id 26 is
        // shown, so the activity must be able to create that dialog.
        if (BugReporter.isGoogleFeedbackInstalled(activity)) {
          activity.showDialog(26);
        } else {
          // Without Google Feedback installed, open the feedback page in the browser.
          YouTubeApplication application = (YouTubeApplication) activity.getApplication();
          ExternalIntents.viewUri(activity, Uri.parse(ExternalIntents.getLocalizedFeedbackUrl(activity,
              application.getApplicationVersion(), R.string.feedback_product_id)));
        }
        return true;
      case R.id.main_menu_help:
        // A non-null helpContext opens help for that context; a null one falls back to the general
        // localized help page.
        String helpUrl = helpContext != null ? ExternalIntents.getContextualHelpUrl(activity,
            R.string.contextual_help_url, helpContext)
            : ExternalIntents.getLocalizedHelpUrl(activity, R.string.help_url);
        ExternalIntents.viewUri(activity, Uri.parse(helpUrl));
        return true;
      case R.id.main_menu_upload:
        // Logged with the activity's simple class name, so the analytics show which screen started
        // the upload.
        analytics.trackEvent("UploadFromMenu", activity.getClass().getSimpleName());
        ExternalIntents.startVideoPickerForUpload(activity);
        return true;
      case R.id.main_menu_record:
        analytics.trackEvent("QuickRecord");
        ExternalIntents.startVideoRecordActivity(activity);
        return true;
      case R.id.main_menu_home:
        navigation.toHome();
        return true;
      case R.id.main_menu_browse:
        navigation.toBrowse();
        return true;
      case R.id.main_menu_my_channel:
        navigation.toMyChannel();
        return true;
      default:
        return false;
    }
  }
}
