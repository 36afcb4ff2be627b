/*
 * Connects the child screens of an AbstractWorkspace to tabs on the platform ActionBar.
 * attachToActionBar finds the workspace in the activity's layout, stores the action bar, and
 * builds one tab per child, labelled with that child's tag. Picking a tab snaps the workspace to
 * the screen at the tab's position, and selectTab passes workspace selection back to the action
 * bar. setActionBar must run before the private recreate, because recreate uses actionBar without
 * a null check.
 */
package com.google.anqroid.youtube.coreicecream.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.ui.AbstractWorkspace;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Workspace that uses the platform ActionBar as its UI to display
 * each child's tag.
 */
public class ActionBarWorkspace extends AbstractWorkspace {
  private ActionBar actionBar;
  /**
   * The tab's position is used directly as the screen index, which holds because recreate adds
   * tabs in the same order as the children.
   */
  private final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
      snapToScreenByTap(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
  };

  /**
   * resourceId must name an ActionBarWorkspace in the activity's current layout, or the cast or
   * the following call fails. initialSelectedTab goes through getTabIndex before it is used as a
   * tab position.
   */
  public static ActionBarWorkspace attachToActionBar(Activity activity, int resourceId,
      ActionBar actionBar, int initialSelectedTab) {
    Preconditions.checkNotNull(activity, "activity may not be null");
    Preconditions.checkNotNull(actionBar, "actionBar may not be null");
    ActionBarWorkspace workspace = (ActionBarWorkspace) activity.findViewById(resourceId);
    workspace.setActionBar(actionBar);
    workspace.recreate(workspace.getTabIndex(initialSelectedTab));
    return workspace;
  }

  public static ActionBarWorkspace attachToActionBar(Activity activity, int resourceId,
      ActionBar actionBar) {
    return ActionBarWorkspace.attachToActionBar(activity, resourceId, actionBar, 0);
  }

  public ActionBarWorkspace(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void recreate() {
    // Rebuilds the tabs while keeping the tab that is selected now.
    recreate(getSelectedTabIndex());
  }

  @Override
  protected void selectTab(int tabIndex) {
    // actionBar stays null until attachToActionBar runs, so any earlier call is ignored.
    if (actionBar != null) {
      actionBar.selectTab(actionBar.getTabAt(tabIndex));
    }
  }

  private void setActionBar(ActionBar actionBar) {
    this.actionBar = actionBar;
  }

  private void recreate(int selectedTabIndex) {
    // Clearing first means repeated rebuilds do not stack duplicate tabs.
    actionBar.removeAllTabs();
    for (int i = 0; i < getChildCount(); i++) {
      TextView view = new TextView(getContext());
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      view.setTypeface(null, Typeface.BOLD);
      view.setTextColor(getResources().getColorStateList(R.color.workspace_tab_text));
      view.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
      view.setSingleLine();
      view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      view.setAllCaps(true);
      // Every child needs a non-null tag, because toString is called on it.
      view.setText(getChildAt(i).getTag().toString());
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));

      actionBar.addTab(actionBar.newTab().setCustomView(view).setTabListener(tabListener));
    }

    // An index outside the tab range falls back to the first tab. For example, 5 with three
    // children becomes 0.
    if (selectedTabIndex < 0 || selectedTabIndex >= actionBar.getTabCount()) {
      selectedTabIndex = 0;
    }
    actionBar.selectTab(actionBar.getTabAt(selectedTabIndex));

    requestLayout();
  }

}
