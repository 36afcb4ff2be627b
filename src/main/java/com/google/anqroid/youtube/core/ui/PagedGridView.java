/*
 * Places a GridView in the paged view and sets its column count and width from the view's
 * attributes.
 */
package com.google.anqroid.youtube.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.google.anqroid.youtube.R;

/**
 * A {@link PagedView} over a {@link GridView}. Attributes: {@code gridColumnCount} (default: as
 * many as fit) and {@code gridColumnWidth}.
 */
public class PagedGridView extends BasePagedView {

  public PagedGridView(Context context) {
    this(context, null);
  }

  public PagedGridView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagedGridView(Context context, AttributeSet attrs, int defStyle) {
    // Passing a grid makes the base class put the footer below it.
    super(context, attrs, defStyle, new GridView(context));
    GridView grid = (GridView) itemsView;
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedGridView, defStyle, 0);
    // AUTO_FIT is used when the attribute is absent.
    grid.setNumColumns(a.getInt(R.styleable.PagedGridView_gridColumnCount, GridView.AUTO_FIT));
    // Column width is set only when the attribute is given.
    if (a.hasValue(R.styleable.PagedGridView_gridColumnWidth)) {
      grid.setColumnWidth(a.getDimensionPixelSize(R.styleable.PagedGridView_gridColumnWidth, 0));
    }
    // Returns the TypedArray once both attributes are read.
    a.recycle();
  }
}
