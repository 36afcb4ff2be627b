package com.google.anqroid.youtube.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A {@link PagedView} over a {@link ListView}.
 */
public class PagedListView extends BasePagedView {

  public PagedListView(Context context) {
    this(context, null);
  }

  public PagedListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagedListView(Context context, AttributeSet attrs, int defStyle) {
    // Header rows added through addHeaderView make showEmpty put its text in the footer, below
    // them.
    super(context, attrs, defStyle, new ListView(context));
  }

  /** Adds a row above the items that scrolls with them. */
  public void addHeaderView(View view) {
    // Inflated against this view, the row has its params; the list lays out its own kind.
    view.setLayoutParams(new AbsListView.LayoutParams(view.getLayoutParams()));
    ((ListView) itemsView).addHeaderView(view);
  }
}
