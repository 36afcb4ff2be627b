/*
 * Runs a video search for one query and shows the results in a paged list, with a time filter
 * spinner placed in the action bar. The query is read once in onCreate and saved to recent
 * suggestions; each start and each filter change re-initializes the list with a search request
 * built from the query and the selected time filter. The selection survives recreation through the
 * saved state, and onStop resets the list.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.FilterHelper;
import com.google.anqroid.youtube.app.ui.FilterHelper.OnFilterChangeListener;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.GDataRequests.TimeFilter;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Encapsulates all logic for the Tablet's ResultsActivity.
 *
 */
public class ResultsController extends YouTubeController {

  /**
   * The only argument set here is the query under "query"; onCreate also honors a
   * "selected_time_filter" entry, which this method does not add.
   */
  public static Bundle createArguments(String query) {
    Bundle args = new Bundle();
    args.putString("query", query);
    return args;
  }

  private final Requester<GDataRequest, Page<Video>> searchRequester;
  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final MusicClient musicClient;

  private FilterHelper<TimeFilter> timeFilterHelper;
  private VideoPagedViewHelper videosHelper;
  private String query;
  private ViewGroup actionBarLayout;

  public ResultsController(YouTubeApplication application,
      Activity activity, Navigation navigation, Bundle launchBundle) {
    super(application, activity, navigation, launchBundle, "yt_results");
    Requesters requesters = application.getRequesters();
    searchRequester = requesters.getSearchRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    musicClient = application.getMusicClient();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.results_activity;
  }

  @Override
  protected void onCreate(View view, Bundle savedInstanceState) {
    super.onCreate(view, savedInstanceState);

    // The query must be non-empty, as checked by Preconditions.checkNotEmpty, since every search
    // request is built from it.
    query = Preconditions.checkNotEmpty(getArguments().getString("query"));

    application.getRecentSuggestions().saveRecentQuery(query, null);
    
    PagedView videos = (PagedView) view.findViewById(R.id.videos);
    videosHelper = new VideoPagedViewHelper(activity, navigation, videos,
        VideoListAdapter.create(activity), searchRequester, thumbnailRequester, musicClient,
        application.getAnalytics(), Analytics.VideoCategory.SearchResults);

    activity.setTitle(R.string.results);

    // Changing the spinner starts a new search through refreshResults.
    OnFilterChangeListener<TimeFilter> timeFilterListener = new OnFilterChangeListener<TimeFilter>() {

      public void onFilterChanged(TimeFilter filterItem) {
        refreshResults(filterItem);
      }

    };
    TimeFilter initialTimeFilter = TimeFilter.ALL_TIME;
    // Initial filter priority: saved state first, then a filter passed in the launch arguments,
    // else ALL_TIME; a recreated screen keeps the user's choice over the one it was launched with.
    if (savedInstanceState != null) {
      initialTimeFilter = (TimeFilter) savedInstanceState
          .getSerializable("selected_time_filter");
    } else {
      TimeFilter requestedTimeFilter = (TimeFilter) getArguments()
          .getSerializable("selected_time_filter");
      if (requestedTimeFilter != null) {
        initialTimeFilter = requestedTimeFilter;
      }
    }
    
    // Inflated with no parent; setCustomView below attaches it to the action bar, vertically
    // centered at the left.
    actionBarLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.action_bar, null);
    Spinner timeFilter = (Spinner) actionBarLayout.findViewById(R.id.time_filter);
    timeFilterHelper = FilterHelper.newTimeFilterHelper(activity, timeFilterListener, initialTimeFilter,
        timeFilter, R.layout.spinner_item);
    
    ActionBar.LayoutParams layout = new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    getActionBar().setCustomView(actionBarLayout, layout);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the current filter under the key onCreate reads back from saved state.
    outState.putSerializable("selected_time_filter", timeFilterHelper.getSelected());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Searching on every start rebuilds the list that onStop reset.
    refreshResults( timeFilterHelper.getSelected());
    menuHelper.setSearchQuery(query, false);
  }

  @Override
  protected void onStop() {
    videosHelper.reset();
    super.onStop();
  }

  private void refreshResults(TimeFilter time) {
    // Builds the request from the query and the filter helper's current selection, then restarts
    // the paged list with it.
    videosHelper.init(GDataRequests.getSearchRequest(query, timeFilterHelper.getSelected()));
  }
}
