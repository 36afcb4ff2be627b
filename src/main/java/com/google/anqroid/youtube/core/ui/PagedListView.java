package com.google.anqroid.youtube.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.google.anqroid.youtube.R;

/**
 * A {@link PagedView} over a {@link ListView}. Attributes: {@code listDividerDrawable},
 * {@code listDividerSize}.
 */
public class PagedListView extends BasePagedView {

  public PagedListView(Context context) {
    this(context, null);
  }

  public PagedListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagedListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle, new ListView(context));
    ListView list = (ListView) itemsView;
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedListView, defStyle, 0);
    if (a.hasValue(R.styleable.PagedListView_listDividerDrawable)) {
      list.setDivider(a.getDrawable(R.styleable.PagedListView_listDividerDrawable));
    }
    if (a.hasValue(R.styleable.PagedListView_listDividerSize)) {
      list.setDividerHeight(
          a.getDimensionPixelSize(R.styleable.PagedListView_listDividerSize, 0));
    }
    a.recycle();
  }

  /** Adds a row above the items that scrolls with them. */
  public void addHeaderView(View view) {
    ((ListView) itemsView).addHeaderView(view);
  }
}
