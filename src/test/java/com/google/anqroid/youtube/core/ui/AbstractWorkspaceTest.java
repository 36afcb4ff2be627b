/*
 * Checks under Robolectric that ActionBarWorkspace keeps action bar tabs and workspace screens in
 * step. Three labelled TextView screens are added, and attachToActionBar yields one tab for each
 * screen. Selecting a tab moves the workspace, and setting the screen moves the selected tab. The
 * listener reports each move with its SelectionMethod: TAP for the tab selection and SET for
 * setCurrentScreen.
 */
package com.google.anqroid.youtube.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.anqroid.youtube.coreicecream.ui.ActionBarWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A workspace's screens and the action bar's tabs. */
@RunWith(RobolectricTestRunner.class)
public class AbstractWorkspaceTest {

  @Test
  public void tabsFollowScreensBothWays() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ActionBar actionBar = activity.getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    ActionBarWorkspace workspace = new ActionBarWorkspace(activity, null);
    // attachToActionBar is given an id rather than the view, so the workspace gets an id and is
    // made the content view before that call.
    workspace.setId(View.generateViewId());
    for (String label : new String[] {"Live now", "Upcoming", "Recent"}) {
      TextView screen = new TextView(activity);
      // Each screen's tag holds its label; the test expects one tab for each of the three screens.
      screen.setTag(label);
      workspace.addView(screen);
    }
    activity.setContentView(workspace);
    ActionBarWorkspace.attachToActionBar(activity, workspace.getId(), actionBar);
    final List<String> heard = new ArrayList<String>();
    // Only selections made after this point are recorded in heard.
    workspace.setOnTabSelectedListener(new AbstractWorkspace.OnTabSelectedListener() {
      @Override
      public void onTabSelected(int index, AbstractWorkspace.SelectionMethod how) {
        heard.add(index + " " + how);
      }
    });
    assertEquals(3, actionBar.getTabCount());

    actionBar.selectTab(actionBar.getTabAt(2));
    assertEquals(2, workspace.getSelectedTabIndex());

    workspace.setCurrentScreen(0);
    assertEquals(0, actionBar.getSelectedNavigationIndex());
    // The order shows a tab selection is reported as TAP and a programmatic screen change as SET.
    assertEquals("[2 TAP, 0 SET]", heard.toString());
  }
}
