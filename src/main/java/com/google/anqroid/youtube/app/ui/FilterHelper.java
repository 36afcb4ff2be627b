/*
 * Presents a fixed, ordered list of enum filters in a Spinner and tells an OnFilterChangeListener
 * whenever the chosen filter changes. A static factory builds a list of (constant, localized
 * label) pairs, works out the starting index and passes both to the constructors. The constructors
 * attach a FilterAdapter over that same list and register the helper as the spinner's selection
 * listener. Spinner selections arrive in onItemSelected and funnel into changeFilter;
 * currentFilter holds the index of the last accepted choice, and getSelected reads from it. Every
 * index used here is a position in the pairs list, so list order must match spinner order.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.async.GDataRequests.LiveFeed;
import com.google.anqroid.youtube.core.async.GDataRequests.StandardFeed;
import com.google.anqroid.youtube.core.async.GDataRequests.StatisticFilter;
import com.google.anqroid.youtube.core.async.GDataRequests.TimeFilter;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose one of a fixed set of filters and reports changes to a listener.
 */
public class FilterHelper<T extends Enum<T>> implements OnClickListener, OnItemSelectedListener {

  /**
   * The standard feeds offered, in display order. Position i pairs with
   * standardFilterStringIds[i], so both arrays must keep the same length and order.
   */
  private static final StandardFeed[] standardFilterElements = new StandardFeed[] {
      StandardFeed.TOP_RATED, StandardFeed.TOP_FAVORITES, StandardFeed.MOST_VIEWED,
      StandardFeed.MOST_DISCUSSED};

  private static final int[] standardFilterStringIds = new int[] {R.string.top_video_filter_top_rated,
      R.string.top_video_filter_top_favorites, R.string.top_video_filter_most_viewed,
      R.string.top_video_filter_most_discussed};

  /**
   * Same parallel-array rule as the standard feeds: liveFilterStringIds[i] labels
   * liveFilterElements[i].
   */
  private static final LiveFeed[] liveFilterElements = new LiveFeed[] {LiveFeed.FEATURED, LiveFeed.LIVE_NOW,
      LiveFeed.UPCOMING, LiveFeed.RECENTLY_BROADCASTED};

  private static final int[] liveFilterStringIds = new int[] {R.string.top_channel_filter_featured,
      R.string.top_channel_filter_live_now, R.string.top_channel_filter_upcoming_live,
      R.string.top_channel_filter_recently_broadcasted};

  protected final Activity activity;

  /**
   * The (constant, label) pairs in display order. The adapter shares this list, so an index here
   * is also a spinner position.
   */
  private final List<Pair<T, String>> data;
  private final OnFilterChangeListener<T> listener;

  private Button anchorButton;
  private Dialog filterDialog;
  private int chooserDialogId;

  /**
   * Index into data of the filter last accepted; it starts at the initial selection.
   */
  private int currentFilter;
  private Spinner spinner;

  public interface OnFilterChangeListener<T extends Enum<T>> {
    void onFilterChanged(T filter);
  }

  private FilterHelper(Activity activity, OnFilterChangeListener<T> listener, List<Pair<T, String>> data,
      int initialSelection) {
    // The starting index must address an existing pair, for example 0 to 3 for a four-entry list.
    Preconditions.checkArgument(initialSelection >= 0 && initialSelection < data.size());
    this.listener = Preconditions.checkNotNull(listener);
    this.data = Preconditions.checkNotNull(data);
    this.activity = activity;
    this.currentFilter = initialSelection;
  }

  private FilterHelper(Activity activity, OnFilterChangeListener<T> listener, List<Pair<T, String>> data,
      int initialSelection, Spinner spinner, int itemResId) {
    this(activity, listener, data, initialSelection);
    this.spinner = Preconditions.checkNotNull(spinner);
    spinner.setAdapter(new FilterAdapter<T>(activity.getLayoutInflater(), data, itemResId));
    spinner.setOnItemSelectedListener(this);
    // currentFilter already equals initialSelection, so any selection callback this triggers
    // reaches changeFilter as a no-op. The listener is therefore not called for the starting
    // filter.
    spinner.setSelection(initialSelection);
  }

  @Override
  public void onClick(View v) {
    // Opens the activity-managed dialog registered under chooserDialogId.
    activity.showDialog(chooserDialogId);
  }

  void changeFilter(int which) {
    // A repeated selection of the current index is dropped, so the listener only hears real
    // changes.
    if (which != currentFilter) {
      currentFilter = which;

      if (anchorButton != null) {
        anchorButton.setText(data.get(which).second);
      } else if (spinner != null && spinner.getSelectedItemPosition() != which) {
        spinner.setSelection(which);
      }

      listener.onFilterChanged(data.get(which).first);
    }
  }

  public Dialog onCreateDialog() {
    return filterDialog;
  }

  public T getSelected() {
    // Maps the stored index back to its enum constant through the pairs list.
    return data.get(currentFilter).first;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    changeFilter(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Ignored
  }

  public static FilterHelper<TimeFilter> newTimeFilterHelper(Activity activity,
      OnFilterChangeListener<TimeFilter> listener, TimeFilter initialSelection, Spinner spinner,
      int spinnerItemResId) {
    List<Pair<TimeFilter, String>> data = getTimeFilterData(activity);
    // The ordinal works as the position because getTimeFilterData adds every TimeFilter in
    // values() order. For example, the constant declared third has ordinal 2 and sits at index 2.
    return new FilterHelper<TimeFilter>(activity, listener, data, initialSelection.ordinal(), spinner,
        spinnerItemResId);
  }

  private static List<Pair<TimeFilter, String>> getTimeFilterData(Context context) {
    TimeFilter[] filters = TimeFilter.values();
    List<Pair<TimeFilter, String>> data = new ArrayList<Pair<TimeFilter, String>>(filters.length);
    for (TimeFilter filter : filters) {
      data.add(Pair.create(filter, context.getString(filter.stringId)));
    }
    return data;
  }

  public static FilterHelper<StatisticFilter> newStatisticFilterHelper(Activity activity,
      OnFilterChangeListener<StatisticFilter> listener, StatisticFilter initialSelection, Spinner spinner) {
    List<Pair<StatisticFilter, String>> data = getStatisticFilterData(activity);
    // Same ordinal-to-position rule, relying on getStatisticFilterData listing all constants in
    // declaration order.
    return new FilterHelper<StatisticFilter>(activity, listener, data, initialSelection.ordinal(), spinner,
        R.layout.filter_spinner_bar_item);
  }

  private static List<Pair<StatisticFilter, String>> getStatisticFilterData(Context context) {
    StatisticFilter[] filters = StatisticFilter.values();
    List<Pair<StatisticFilter, String>> data = new ArrayList<Pair<StatisticFilter, String>>(filters.length);
    for (StatisticFilter filter : filters) {
      data.add(Pair.create(filter, context.getString(filter.stringId)));
    }
    return data;
  }

  public static FilterHelper<StandardFeed> newStandardFeedFilterHelper(Activity activity,
      OnFilterChangeListener<StandardFeed> listener, StandardFeed initialSelection, Spinner spinner) {
    List<Pair<StandardFeed, String>> data = createFilterPairs(activity, standardFilterElements,
        standardFilterStringIds);
    // find returns -1 for a feed that is not in the offered subset; Math.max turns that into 0, so
    // the spinner falls back to TOP_RATED.
    int position = Math.max(0, find(standardFilterElements, initialSelection));
    return new FilterHelper<StandardFeed>(activity, listener, data, position, spinner,
        R.layout.filter_spinner_bar_item);
  }

  public static FilterHelper<LiveFeed> newLiveFeedFilterHelper(Activity activity,
      OnFilterChangeListener<LiveFeed> listener, LiveFeed initialSelection, Spinner spinner) {
    List<Pair<LiveFeed, String>> data = createFilterPairs(activity, liveFilterElements, liveFilterStringIds);
    // As with standard feeds, a feed outside liveFilterElements starts at index 0, which is
    // FEATURED.
    int position = Math.max(0, find(liveFilterElements, initialSelection));
    return new FilterHelper<LiveFeed>(activity, listener, data, position, spinner,
        R.layout.filter_spinner_bar_item);
  }

  /**
   * Builds the pairs by walking both arrays in step; stringIds needs at least as many entries as
   * filterElements.
   */
  private static <T> List<Pair<T, String>> createFilterPairs(Activity activity, T[] filterElements,
      int[] stringIds) {
    List<Pair<T, String>> pairs = new ArrayList<Pair<T, String>>(filterElements.length);
    for (int i = 0; i < filterElements.length; i++) {
      pairs.add(Pair.create(filterElements[i], activity.getString(stringIds[i])));
    }
    return pairs;
  }
  
  /**
   * Linear search using equals. Returns the first matching index, or -1 when nothing matches.
   */
  private static <T> int find(T[] filterElements, T item) {
    for (int i = 0; i < filterElements.length; i++) {
      if (item.equals(filterElements[i])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Spinner adapter over the shared pair list that shows the label half of each pair.
   * BaseAdapter's drop-down view falls back to getView, so one layout serves both the closed
   * spinner and its drop-down.
   */
  private static class FilterAdapter<T> extends BaseAdapter {

    private final List<Pair<T, String>> data;
    private final LayoutInflater inflater;
    private final int spinnerItemViewResource;

    public FilterAdapter(LayoutInflater inflater, List<Pair<T, String>> data, int spinnerItemViewResource) {
      this.inflater = inflater;
      this.data = data;
      this.spinnerItemViewResource = spinnerItemViewResource;
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the label, not the enum; code that needs the constant maps the position back
      // through data.
      return data.get(position).second;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses the recycled view when one is given. The item layout must have a TextView as its
      // root, or the cast fails.
      TextView view = convertView == null ? (TextView) inflater.inflate(spinnerItemViewResource, parent,
          false) : (TextView) convertView;
      view.setText(data.get(position).second);
      return view;
    }

  }

}
