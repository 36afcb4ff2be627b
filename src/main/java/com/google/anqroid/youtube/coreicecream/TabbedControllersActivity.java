package com.google.anqroid.youtube.coreicecream;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An Activity implementation for Honeycomb and up that provides action bar tabs for navigation.
 * This activity uses {@link Controller}s as a bridge between the UI and application logic.
 */
public abstract class TabbedControllersActivity extends ControllerActivity
    implements ActionBar.TabListener {

  private ActionBar actionBar;
  /**
   * Keys are tabs; a HashMap does not keep the order in which tabs were added.
   */
  private Map<ActionBar.Tab, Controller> controllers;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    // Shows the custom view and hides the title, leaving other display options unchanged.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
    controllers = new HashMap<ActionBar.Tab, Controller>();
  }

  /**
   * Adds a tab for the given controller. Note that this is not a final method, but
   * {@link #addController(Controller, Bundle)} will throw an
   * exception if it is called instead of this method.
   */
  protected void addController(int titleId, Controller controller, Bundle savedInstanceState) {
    ActionBar.Tab tab = actionBar.newTab();
    tab.setText(titleId);
    tab.setTabListener(this);
    // The tab is added unselected. The first controller is selected later through
    // super.addController.
    actionBar.addTab(tab, false);
    // Must be mapped before super.addController, because the first-controller selection looks the
    // tab up in this map.
    controllers.put(tab, controller);
    super.addController(controller, savedInstanceState);
  }

  @Override
  protected void addController(Controller controller, Bundle savedInstanceState) {
    throw new RuntimeException("Use addController(titleid, controller, savedInstanceState");
  }

  @Override
  protected void selectController(Controller controller) {
    // Selection goes through the action bar tab, and the actual switch happens in onTabSelected. A
    // controller with no tab is ignored.
    for (Tab tab : controllers.keySet()) {
      Controller tabController = controllers.get(tab);
      if (tabController == controller) {
        actionBar.selectTab(tab);
      }
    }
  }

  @Override
  public void onTabSelected(Tab tab, FragmentTransaction ft) {
    Controller selectedController = controllers.get(tab);
    // Calls the superclass directly; the overridden selectController would select the tab again.
    super.selectController(selectedController);
  }

  @Override
  public void onTabReselected(Tab tab, FragmentTransaction ft) {
  }

  @Override
  public void onTabUnselected(Tab tab, FragmentTransaction ft) {
  }
}
