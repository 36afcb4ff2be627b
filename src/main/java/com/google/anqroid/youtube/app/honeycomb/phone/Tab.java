package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Base for one page of a TabbedActivity; binds to the workspace child whose index equals the
 * number of tabs already added.
 */
public abstract class Tab {

  protected final TabbedActivity activity;
  protected final View view;
  private boolean started;

  public Tab(TabbedActivity activity) {
    this.activity = activity;
    // A tab must be built right before its addTab call: the child index is read from the current
    // tab count, so building two tabs before adding either binds both to the same view.
    this.view = activity.getWorkspace().getChildAt(activity.getTabCount());
    // Runs before any subclass field initializer or constructor body, so subclass onCreate must
    // not depend on them.
    onCreate();
  }

  /**
   * Called by the tabbed activity when this tab is being hidden (e.g., because
   * the user has switched to another tab). Not normally called by subclasses
   * of this class.
   */
  public final void onHidden() {
    onPause();
  }

  /**
   * Called by the tabbed activity when this tab is being shown (e.g., because
   * the user switched to this tab from another). Not normally called by
   * subclasses of this class.
   */
  public final void onShown() {
    // onStart runs only on the first showing, or again after stop() clears the flag; onResume runs
    // on every showing.
    if (!started) {
      onStart();
    }
    started = true;
    onResume();
  }

  /**
   * Called by subclasses to indicate they should be stopped.
   */
  protected void stop() {
    // The next onShown will call onStart again.
    started = false;
    activity.onTabStopped(this);
  }

  protected void onCreate() { }
  protected void onStart() { }
  protected void onPause() { }
  protected void onResume() { }
  protected void onCreateOptionsMenu(Menu menu) { }
  protected boolean onOptionsItemSelected(MenuItem item) { return false; }
  protected Dialog onOnCreateDialog(int id) { return null; }

}
