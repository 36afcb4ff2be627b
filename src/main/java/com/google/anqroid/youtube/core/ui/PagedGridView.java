package com.google.anqroid.youtube.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.google.anqroid.youtube.R;

/**
 * A {@link PagedView} over a {@link GridView}. Attributes: {@code gridColumnCount} (default: as
 * many as fit), {@code gridHorizontalSpacing}, {@code gridVerticalSpacing},
 * {@code gridColumnWidth}, {@code gridSelector}, {@code gridStretch} (columns widen to fill).
 */
public class PagedGridView extends BasePagedView {

  public PagedGridView(Context context) {
    this(context, null);
  }

  public PagedGridView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagedGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle, new GridView(context));
    GridView grid = (GridView) itemsView;
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedGridView, defStyle, 0);
    grid.setNumColumns(a.getInt(R.styleable.PagedGridView_gridColumnCount, GridView.AUTO_FIT));
    grid.setHorizontalSpacing(
        a.getDimensionPixelSize(R.styleable.PagedGridView_gridHorizontalSpacing, 0));
    grid.setVerticalSpacing(
        a.getDimensionPixelSize(R.styleable.PagedGridView_gridVerticalSpacing, 0));
    if (a.hasValue(R.styleable.PagedGridView_gridColumnWidth)) {
      grid.setColumnWidth(a.getDimensionPixelSize(R.styleable.PagedGridView_gridColumnWidth, 0));
    }
    if (a.hasValue(R.styleable.PagedGridView_gridSelector)) {
      grid.setSelector(a.getDrawable(R.styleable.PagedGridView_gridSelector));
    }
    grid.setStretchMode(a.getBoolean(R.styleable.PagedGridView_gridStretch, true)
        ? GridView.STRETCH_COLUMN_WIDTH : GridView.NO_STRETCH);
    a.recycle();
  }
}
