/*
 * Hosts tabs in a workspace bound to the action bar's tab navigation and keeps one current tab
 * that receives menu, item and dialog calls. Subclasses call setWorkspace once, then addTab for
 * each tab; the first tab added becomes current and is shown immediately. A Tab takes the
 * workspace child at index getTabCount() when it is constructed, so tabs must be built in the
 * workspace's child order, each one added before the next is built. Selecting a tab hides the
 * current one, shows the new one and rebuilds the options menu.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.anqroid.youtube.core.ui.AbstractWorkspace;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.coreicecream.ui.ActionBarWorkspace;

import java.util.ArrayList;

/**
 * A simple tabbed activity. Lazily starts {@link Tab}s and pauses / resumes
 * them when they become hidden / shown respectively. Delegates dialog
 * creation and the handling / creation of options menu items.
 */
public abstract class TabbedActivity extends YouTubeActivity
    implements AbstractWorkspace.OnTabSelectedListener {

  private ActionBarWorkspace workspace;
  private ArrayList<Tab> tabs;
  private ActionBar actionBar;
  private Tab currentTab;

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    tabs = new ArrayList<Tab>();
  }

  protected final void setWorkspace(int layoutId) {
    // A second call fails this check, so the workspace is attached only once.
    Preconditions.checkState(workspace == null);
    workspace = ActionBarWorkspace.attachToActionBar(this, layoutId, actionBar);
    workspace.setOnTabSelectedListener(this);
  }

  protected final void addTab(Tab tab) {
    Preconditions.checkNotNull(workspace,
        "setWorkspace() must be called before addTab()");
    tabs.add(tab);
    // Only the first tab is shown here; later tabs wait until selected.
    if (tabs.size() == 1) {
      currentTab = tab;
      currentTab.onShown();
    }
  }

  public ActionBarWorkspace getWorkspace() {
    return workspace;
  }

  /**
   * Tab's constructor reads this as the index of its own view before the tab is added.
   */
  public int getTabCount() {
    return tabs.size();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // No tab is current until the first addTab, and the menu may be built before then.
    if (currentTab != null) {
      currentTab.onCreateOptionsMenu(menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The tab gets the first chance; the superclass handles the item only when the tab returns
    // false.
    boolean handled = currentTab.onOptionsItemSelected(item);
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onTabSelected(int index, AbstractWorkspace.SelectionMethod how) {
    getMenuHelper().collapseSearchView();
    currentTab.onHidden();
    currentTab = tabs.get(index);
    currentTab.onShown();
    // Makes the activity call onCreateOptionsMenu again so the new tab can add its own items.
    invalidateOptionsMenu();
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    // Every dialog id goes to the current tab.
    return currentTab.onOnCreateDialog(id);
  }

  /**
   * Can be overridden by subclasses which want to be notified when a tab is
   * stopped.
   */
  protected void onTabStopped(Tab tab) { }

}
