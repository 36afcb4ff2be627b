/*
 * Wraps a BaseAdapter and shows one extra footer view after its rows while that footer is VISIBLE.
 * Positions below target.getCount() pass straight through; the position equal to it is the footer,
 * which is disabled and has no item or id. An observer on the wrapped adapter re-broadcasts its
 * change notifications, so lists bound to the wrapper refresh as well.
 */
package com.google.anqroid.youtube.app.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps an adapter and appends a footer view while the footer is visible.
 */
public class FootedBaseAdapter extends BaseAdapter implements WrapperListAdapter {

  private final BaseAdapter target;
  private final View footer;

  public FootedBaseAdapter(BaseAdapter target, View footer) {
    this.target = target;
    this.footer = footer;
    this.footer.setClickable(false);
    target.registerDataSetObserver(new InternalDataSetObserver());
  }

  @Override
  public int getCount() {
    // Footer visibility is read on every call. With 10 rows and a visible footer the count is 11,
    // and position 10 is the footer.
    return target.getCount() + (footer.getVisibility() == View.VISIBLE ? 1 : 0);
  }

  @Override
  public Object getItem(int position) {
    return position == target.getCount() ? null : target.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position == target.getCount() ? -1 : target.getItemId(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The footer is never passed to the wrapped adapter as a recycled view, so it cannot be
    // rebound as a row.
    return position == target.getCount() ? footer : target.getView(position, convertView == footer ? null
        : convertView, parent);
  }

  @Override
  public ListAdapter getWrappedAdapter() {
    return target;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // A visible footer counts as a disabled row, matching isEnabled returning false for it.
    return target.areAllItemsEnabled() && footer.getVisibility() != View.VISIBLE;
  }

  @Override
  public boolean isEnabled(int position) {
    return (position < target.getCount()) ? target.isEnabled(position) : false;
  }

  private class InternalDataSetObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      notifyDataSetChanged();
    }
  }

}
