package com.google.anqroid.youtube.coreicecream;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.anqroid.youtube.core.Analytics;

/**
 * Base class for view controllers. Used in conjunction with {@link ControllerActivity}. This class
 * mirrors the {@code Activity} life cycle.
 */
public abstract class Controller {
  protected final Activity activity;
  protected final Application application;

  private final Analytics analytics;
  private final Bundle arguments;

  protected Controller(Application application, Analytics analytics, Activity activity,
      Bundle arguments) {
    this.application = application;
    this.analytics = analytics;
    this.activity = activity;
    this.arguments = arguments;
  }

  /**
   * Return a negative id for no content view; such a controller gets a null view in onCreate and,
   * when selected, leaves the current content view in place.
   */
  protected abstract int getContentViewId();

  /**
   * Called when the controller is added to its activity.
   *
   * @param view The view loaded from {@link #getContentViewId()}.
   * @param savedInstanceState If non-null, this is the state last provided to {@link
   *     #onSaveInstanceState} in the case of a restored activity.
   */
  protected void onCreate(View view, Bundle savedInstanceState) {
  }

  protected void onStart() {
    // Tracks the runtime subclass's simple name, so renaming a subclass changes the tracked page.
    // Overrides must call super to keep tracking.
    analytics.trackPage(getClass().getSimpleName());
  }

  protected void onResume() {
  }

  protected void onRestoreInstanceState(Bundle inState) {
  }

  protected void onSaveInstanceState(Bundle outState) {
  }

  protected void onPause() {
  }

  protected void onStop() {
  }

  protected void onDestroy() {
  }

  protected void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  protected void onPrepareOptionsMenu(Menu menu) {
  }

  protected void onOptionsMenuClosed(Menu menu) {
  }

  protected boolean onOptionsItemSelected(MenuItem item) {
    return false;
  }

  protected Dialog onCreateDialog(int id, Bundle args) {
    // When args are given, the one-argument overload is not consulted; a subclass must override
    // this method to create dialogs with args.
    return args == null ? onCreateDialog(id) : null;
  }

  protected Dialog onCreateDialog(int id) {
    return null;
  }

  protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
  }

  /**
   * Return true to consume the back press; false lets the activity apply its default handling.
   */
  protected boolean onBackPressed() {
    return false;
  }

  protected final Bundle getArguments() {
    return arguments;
  }

  protected final String getString(int resId) {
    return activity.getString(resId);
  }

  protected final String getString(int resId, Object... formatArgs) {
    return activity.getString(resId, formatArgs);
  }

  protected boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  protected boolean onKeyUp(int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * Unlike the key callbacks, true here lets the activity go on to the platform search and false
   * suppresses it.
   */
  protected boolean onSearchRequested() {
    return false;
  }

  protected ActionBar getActionBar() {
    return activity.getActionBar();
  }

  protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
