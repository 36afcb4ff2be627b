package com.google.anqroid.youtube.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.anqroid.youtube.R;

/**
 * A workspace whose tabs are a row of labels, one per screen, each showing its screen's tag. The
 * row is the view {@code workspace_tabs} beside the workspace in its parent (layout
 * {@code watch_phone}); it hides while there are no screens. Call {@link #updateTabRow} after
 * adding or removing screens.
 */
public class Workspace extends AbstractWorkspace implements View.OnClickListener {

  public Workspace(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Rebuilds the tabs from the screens. */
  public void updateTabRow() {
    recreate();
  }

  @Override
  protected void recreate() {
    // The row is null when the parent is not a view or has no workspace_tabs view; then only the
    // layout is redone.
    ViewGroup row = getTabRow();
    if (row != null) {
      row.removeAllViews();
      for (int i = 0; i < getChildCount(); i++) {
        TextView tab = new TextView(getContext());
        // A screen without a tag shows the text "null", because String.valueOf turns a null
        // reference into that word.
        tab.setText(String.valueOf(getChildAt(i).getTag()));
        tab.setTextColor(getResources().getColorStateList(R.color.workspace_tab_text));
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setMaxLines(1);
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setAllCaps(true);
        tab.setPadding(4, 12, 4, 12);
        tab.setOnClickListener(this);
        // Width 0 with weight 1 splits the row evenly, so three screens give three tabs of a third
        // each.
        row.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      }
      row.setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
      // New tabs start unselected, so the current screen's tab is marked again after every
      // rebuild.
      selectTab(getSelectedTabIndex());
    }
    requestLayout();
  }

  @Override
  protected void selectTab(int tabIndex) {
    ViewGroup row = getTabRow();
    for (int i = 0; row != null && i < row.getChildCount(); i++) {
      row.getChildAt(i).setSelected(i == tabIndex);
    }
  }

  @Override
  public void onClick(View tab) {
    // A tab's index in the row is its screen's index, since tabs are added in child order.
    snapToScreenByTap(((ViewGroup) tab.getParent()).indexOfChild(tab));
  }

  private ViewGroup getTabRow() {
    return getParent() instanceof View
        ? (ViewGroup) ((View) getParent()).findViewById(R.id.workspace_tabs) : null;
  }
}
