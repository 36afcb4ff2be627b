/*
 * Runs a video search for a text query carried in an Intent and shows the results as a paged list
 * that a time filter can narrow. onConfiguration takes the requesters and clients from the
 * application, and onCreate reads them when it builds the time filter helper and the paged view
 * helper, so they must be set first. onCreate then passes its own starting intent to onNewIntent,
 * so the first launch and any later intent follow the same path. That path reads the query, an
 * optional hide flag and an optional time filter, records and shows the query unless it is hidden,
 * and restarts the list; a filter change from the spinner restarts it the same way.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.honeycomb.ui.MenuHelperImpl;
import com.google.anqroid.youtube.app.ui.FilterHelper;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;

/**
 * Shows search results for a specific query.
 */
public class ResultsActivity extends YouTubeActivity
    implements FilterHelper.OnFilterChangeListener<GDataRequests.TimeFilter> {

  /**
   * Dialog id that onOnCreateDialog answers with the dialog built by the time filter helper.
   */
  private static final int DIALOG_TIME_FILTER = 2;

  /* Injected state */
  private Requester<GDataRequest, Page<Video>> searchRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private MusicClient musicClient;
  private SearchRecentSuggestions recentSuggestions;

  /* State */
  private FilterHelper<GDataRequests.TimeFilter> timeFilterHelper;
  private VideoPagedViewHelper pagedViewHelper;
  private String query;
  private boolean hideQuery;
  private View resultsLabel;
  private InputMethodManager inputManager;

  /**
   * Only the query extra is set here; "hide_query" and "selected_time_filter" are optional and
   * read with defaults.
   */
  public static Intent createIntent(Context context, String query) {
    return new Intent(context, ResultsActivity.class).putExtra("query", query);
  }

  /**
   * The requesters and clients stored here are passed to VideoPagedViewHelper in onCreate.
   */
  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    Requesters requesters = application.getRequesters();
    searchRequester = requesters.getSearchRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    musicClient = application.getMusicClient();
    recentSuggestions = application.getRecentSuggestions();
  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.honeycomb_results_layout);
    getMenuHelper().setSearchMode(MenuHelperImpl.SearchMode.CUSTOM);
    inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    // Finish initializing activity fields
    Spinner timeFilterSpinner = (Spinner) findViewById(R.id.results_time_filter);
    Intent intent = getIntent();
    GDataRequests.TimeFilter initialTimeFilter = (GDataRequests.TimeFilter) intent
        .getSerializableExtra("selected_time_filter");
    // With no filter in the starting intent the spinner begins at ALL_TIME, so the helper always
    // has a selection.
    if (initialTimeFilter == null) {
      initialTimeFilter = GDataRequests.TimeFilter.ALL_TIME;
    }
    timeFilterHelper = FilterHelper.newTimeFilterHelper(this, this,
        initialTimeFilter, timeFilterSpinner,
        R.layout.search_time_filter_dropdown_item);

    PagedView list = (PagedView) findViewById(R.id.results_list);
    // The helper keeps the search requester; each refreshResults call gives it a new request to
    // page through.
    pagedViewHelper = new VideoPagedViewHelper(this, getNavigation(), list,
        VideoListAdapter.create(this), searchRequester, thumbnailRequester,
        musicClient, getAnalytics(),
        Analytics.VideoCategory.SearchResults);

    // This label serves as the focus target and as the source of the window token when the
    // keyboard is hidden.
    resultsLabel = findViewById(R.id.search_results_label);

    // Process the intent to perform the search
    onNewIntent(intent);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Runs before the new search so that the keyboard and the search box's focus go away while
    // results load.
    clearSearchFocusAndHideKeyboard();
    // Surrounding whitespace is removed, so "  cats " is saved, shown and searched as "cats".
    query = intent.getStringExtra("query").trim();
    hideQuery = intent.getBooleanExtra("hide_query", false);

    // When hide_query is true the search still runs, but the query is neither saved to recent
    // suggestions nor put in the search box.
    if (!hideQuery) {
      // Add this search term to the suggestions list
      recentSuggestions.saveRecentQuery(query, null);

      // Display the query in the search box
      getMenuHelper().setSearchQuery(query, false);
    }

    // Extract the time filter from the intent
    GDataRequests.TimeFilter timeFilter = (GDataRequests.TimeFilter) intent
        .getSerializableExtra("selected_time_filter");
    if (timeFilter == null) {
      // A later intent without a filter keeps the user's current spinner choice instead of going
      // back to ALL_TIME.
      timeFilter = timeFilterHelper.getSelected();
    }
    refreshResults(timeFilter);
  }

  private void clearSearchFocusAndHideKeyboard() {
    IBinder windowToken = resultsLabel.getWindowToken();
    // Any view's window token in this window lets the input method manager close the soft
    // keyboard; 0 passes no flags.
    inputManager.hideSoftInputFromWindow(windowToken, 0);
    // Moving focus to the label takes it away from the search field.
    resultsLabel.requestFocus();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean result = super.onCreateOptionsMenu(menu);
    MenuHelperImpl menuHelper = getMenuHelper();
    // The menu can be rebuilt after onNewIntent ran, so the query is put back into the search box
    // here unless it is hidden.
    if (!hideQuery) {
      menuHelper.setSearchQuery(query, false);
    }
    return result;
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    switch (id) {
      case DIALOG_TIME_FILTER:
        return timeFilterHelper.onCreateDialog();
    }
    // Any other id yields no dialog.
    return null;
  }

  @Override
  public void onFilterChanged(GDataRequests.TimeFilter selected) {
    // The filter's toString is sent as the event's value.
    getAnalytics().trackEvent("TimeFilter", selected.toString());
    refreshResults(selected);
  }

  private void refreshResults(GDataRequests.TimeFilter timeFilter) {
    // Every search goes through here, combining the current query with the given filter, e.g.
    // "cats" with ALL_TIME.
    pagedViewHelper.init(GDataRequests.getSearchRequest(query, timeFilter));
  }

}
