package com.google.anqroid.youtube.core.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link BaseAdapter} over a list of items. Subclasses make the views; every change tells the
 * views that show the adapter.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

  private final List<T> items = new ArrayList<T>();

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public T getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position is the id, so ids shift when items are inserted or removed.
    return position;
  }

  public void add(T item) {
    internalAdd(item);
    notifyDataSetChanged();
  }

  /** Adds all the items with one change notice. */
  public void add(Collection<? extends T> newItems) {
    for (T item : newItems) {
      // One notice after the loop rather than one per item.
      internalAdd(item);
    }
    notifyDataSetChanged();
  }

  public void insert(int position, T item) {
    // Bypasses internalAdd, so subclass hooks don't see inserted items.
    items.add(position, item);
    notifyDataSetChanged();
  }

  public void remove(T item) {
    // Removes only the first equal item, and sends no notice when none is found.
    if (items.remove(item)) {
      notifyDataSetChanged();
    }
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }

  /** Appends one item without a change notice; subclasses hook in here to track items. */
  protected void internalAdd(T item) {
    items.add(item);
  }
}
