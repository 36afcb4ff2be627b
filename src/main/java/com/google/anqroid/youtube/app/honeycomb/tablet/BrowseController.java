/*
 * Runs the tablet browse screen: a list of categories next to a paged list of videos or live
 * events for the selected category, narrowed by filter spinners. onCreate restores the filters and
 * category from saved state, builds filter helpers whose changes re-run makeVideosRequest, and
 * sends the categories request. onStart repeats that request only if no category response has
 * arrived, then always requests videos. The categories callback rebuilds the list with a synthetic
 * All entry, and a Live entry when enabled, ahead of the server categories, and then settles the
 * selection. makeVideosRequest picks either the live-event helper or the standard video helper
 * depending on whether the selected category is live, and swaps which views are visible.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.honeycomb.ui.LiveEventListAdapter;
import com.google.anqroid.youtube.app.honeycomb.ui.LiveEventPagedViewHelper;
import com.google.anqroid.youtube.app.ui.FilterHelper;
import com.google.anqroid.youtube.app.ui.FilterHelper.OnFilterChangeListener;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics.VideoCategory;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.GDataRequests.LiveFeed;
import com.google.anqroid.youtube.core.async.GDataRequests.StandardFeed;
import com.google.anqroid.youtube.core.async.GDataRequests.TimeFilter;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.converter.http.CategoriesResponseConverter;
import com.google.anqroid.youtube.core.model.Category;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.LiveEvent.Status;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.utils.Util;

import java.util.List;
import java.util.Locale;

public class BrowseController extends YouTubeController implements OnItemClickListener,
    Callback<GDataRequest, List<Category>> {

  /**
   * These Bundle keys are written in onSaveInstanceState and read back in onCreate.
   */
  private static final String SELECTED_FEED_FILTER_KEY = "selected_feed_filter";
  private static final String SELECTED_TIME_FILTER_KEY = "selected_time_filter";
  private static final String SELECTED_LIVE_FILTER_KEY = "selected_live_filter";
  private static final String SELECTED_CATEGORY_KEY = "selected_category";

  // Requesters
  private final GDataClient gdataClient;
  private final ImageClient imageClient;
  private final Requester<GDataRequest, List<Category>> categoriesRequester;
  private final Requester<GDataRequest, Page<Video>> standardFeedRequester;
  private final Requester<GDataRequest, Page<LiveEvent>> liveEventPageRequester;
  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final MusicClient musicClient;
  /**
   * The default locale's country in upper case, captured once at construction and used for feed
   * requests, category requests and the synthetic categories.
   */
  private final String country;

  // Views
  private ListView categoryList;
  private ArrayAdapter<Category> categoriesAdapter;
  private View view;

  // Helpers
  private FilterHelper<StandardFeed> standardFeedFilterHelper;
  private FilterHelper<TimeFilter> timeFilterHelper;
  private FilterHelper<LiveFeed> liveFeedFilterHelper;
  private VideoPagedViewHelper videosHelper;
  private LiveEventPagedViewHelper liveEventListHelper;

  // State
  private boolean gotCategories = false;
  /**
   * Null until a categories response arrives or state is restored; onItemClick compares it by
   * reference.
   */
  private Category selectedCategory;

  /**
   * Read from the application config; when true, the categories list gains a Live entry after All.
   */
  private boolean liveCategoryEnabled;

  public BrowseController(YouTubeApplication application, Activity activity,
      Navigation navigation, Bundle arguments) {
    super(application, activity, navigation, arguments, "yt_browse");
    // Requesters
    gdataClient = application.getGDataClient();
    imageClient = application.getImageClient();
    Requesters requesters = application.getRequesters();
    categoriesRequester = requesters.getCategoriesRequester();
    standardFeedRequester = requesters.getStandardFeedRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    liveEventPageRequester = requesters.getLiveEventsRequester();
    musicClient = application.getMusicClient();
    country = Util.toUpperInvariant(Locale.getDefault().getCountry());
    liveCategoryEnabled = application.getConfig().enableLiveCategory();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.controller_browse;
  }

  @Override
  protected void onCreate(View view, Bundle savedInstanceState) {
    super.onCreate(view, savedInstanceState);
    this.view = view;
    
    categoryList = (ListView) view.findViewById(R.id.category_list);
    categoriesAdapter = new ArrayAdapter<Category>(application, R.layout.list_item_category, 
        R.id.category_list_item_text);
    categoryList.setAdapter(categoriesAdapter);
    categoryList.setOnItemClickListener(this);
    OnFilterChangeListener<TimeFilter> timeFilterListener = new OnFilterChangeListener<TimeFilter>() {
      @Override
      public void onFilterChanged(TimeFilter filter) {
        makeVideosRequest();
      }
    };
    OnFilterChangeListener<StandardFeed> standardFeedFilterListener =
        new OnFilterChangeListener<StandardFeed>() {
          @Override
          public void onFilterChanged(StandardFeed filter) {
            makeVideosRequest();
          }
        };
    OnFilterChangeListener<LiveFeed> liveFeedFilterListener =
        new OnFilterChangeListener<LiveFeed>() {
          @Override
          public void onFilterChanged(LiveFeed filter) {
            makeVideosRequest();
          }
        };

    // These defaults apply on a fresh start: the top-rated feed, this week, and events that are
    // live now.
    StandardFeed selectedFeed = StandardFeed.TOP_RATED;
    TimeFilter selectedTimePeriod = TimeFilter.THIS_WEEK;
    LiveFeed selectedLiveFeed = LiveFeed.LIVE_NOW;
    // On restore, all four values come from the bundle, and the category can come back null if
    // none had been selected when the state was saved.
    if (savedInstanceState != null) {
      selectedFeed = (StandardFeed) savedInstanceState.getSerializable(
          SELECTED_FEED_FILTER_KEY);
      selectedTimePeriod = (TimeFilter) savedInstanceState.getSerializable(
          SELECTED_TIME_FILTER_KEY);
      selectedLiveFeed = (LiveFeed) savedInstanceState.getSerializable(SELECTED_LIVE_FILTER_KEY);
      selectedCategory = (Category) savedInstanceState.getSerializable(SELECTED_CATEGORY_KEY);
    }

    Spinner timeFilter = (Spinner) view.findViewById(R.id.time);
    timeFilterHelper = FilterHelper.newTimeFilterHelper(activity, timeFilterListener,
        selectedTimePeriod, timeFilter, R.layout.corner_time_filter);
    Spinner standardFeedFilter = (Spinner) view.findViewById(R.id.filter);
    standardFeedFilterHelper = FilterHelper.newStandardFeedFilterHelper(activity, 
        standardFeedFilterListener, selectedFeed, standardFeedFilter);
    Spinner liveFeedFilter = (Spinner) view.findViewById(R.id.live_feed_filter);
    liveFeedFilterHelper = FilterHelper.newLiveFeedFilterHelper(activity,
        liveFeedFilterListener, selectedLiveFeed, liveFeedFilter);

    videosHelper = new VideoPagedViewHelper(activity, navigation,
        (PagedView) view.findViewById(R.id.videos), VideoListAdapter.create(activity),
        standardFeedRequester, thumbnailRequester, musicClient, application.getAnalytics(),
        VideoCategory.Browse);
    // The anonymous subclass overrides apply so that each live event is kept or dropped by
    // filterLiveEvent, using the live filter selected at that moment.
    liveEventListHelper = new LiveEventPagedViewHelper(activity, navigation,
        (PagedView) view.findViewById(R.id.static_videos),
        LiveEventListAdapter.create(activity, null), gdataClient, imageClient,
        liveEventPageRequester, application.getAnalytics(), VideoCategory.Browse) {
      @Override
      public boolean apply(LiveEvent liveEvent) {
        return filterLiveEvent(liveEvent);
      }
    };

    // Requested here and again in onStart while gotCategories is false, so two requests can be in
    // flight; onResponse clears the adapter so they do not duplicate entries.
    makeCategoriesRequest();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(SELECTED_FEED_FILTER_KEY, standardFeedFilterHelper.getSelected());
    outState.putSerializable(SELECTED_TIME_FILTER_KEY, timeFilterHelper.getSelected());
    outState.putSerializable(SELECTED_CATEGORY_KEY, selectedCategory);
    outState.putSerializable(SELECTED_LIVE_FILTER_KEY, liveFeedFilterHelper.getSelected());
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (!gotCategories) {
      makeCategoriesRequest();
    }
    // This can run before any category is known, in which case makeVideosRequest builds a standard
    // feed request with a null category term.
    makeVideosRequest();
  }
  
  @Override
  protected void onStop() {
    // Only the standard video helper is reset on stop; the live-event helper is left as it is.
    videosHelper.reset();
    super.onStop();
  }
  
  @Override
  protected void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Removes the exit item from the menu that the superclass built.
    menu.removeItem(R.id.menu_exit);
  }

  private void makeCategoriesRequest() {
    // The language is read on every request, while the country was fixed at construction.
    String language = Util.toLowerInvariant(Locale.getDefault().getLanguage());
    categoriesRequester.request(GDataRequests.getCategoriesRequest(language, country),
        new ActivityCallback<>(activity, this));
  }

  private void makeVideosRequest() {
    // For example, choosing the Live category with the LIVE_NOW filter shows the live views and
    // starts the live helper with the live feed request; any other or null category uses the feed,
    // time and category filters.
    if (selectedCategory != null && selectedCategory.isLive()) {
      showLiveViews(true);
      liveEventListHelper.init(GDataRequests.getLiveFeedRequest(liveFeedFilterHelper.getSelected()));
    } else {
      showLiveViews(false);
      String categoryTerm = selectedCategory != null ? selectedCategory.term : null;
      StandardFeed feed = standardFeedFilterHelper.getSelected();
      GDataRequest request = GDataRequests.getStandardFeedRequest(feed,
          categoryTerm, country, timeFilterHelper.getSelected());
      videosHelper.init(request);
    }
  }

  private boolean filterLiveEvent(LiveEvent liveEvent) {
    // RECENTLY_BROADCASTED keeps only completed events whose video has a nonzero duration; any
    // case not listed falls through and keeps the event.
    switch (liveFeedFilterHelper.getSelected()) {
      case LIVE_NOW:
        return liveEvent.isLiveNow();
      case UPCOMING:
        return liveEvent.isUpcoming();
      case RECENTLY_BROADCASTED:
        return liveEvent.status == Status.COMPLETED && liveEvent.video.duration != 0;
    }
    return true;
  }

  private void showLiveViews(boolean show) {
    if (show) {
      view.findViewById(R.id.static_videos).setVisibility(View.VISIBLE);
      view.findViewById(R.id.live_feed_filter).setVisibility(View.VISIBLE);
      view.findViewById(R.id.videos).setVisibility(View.GONE);
      // The feed and time spinners become INVISIBLE and so keep their layout space, while the two
      // lists swap using GONE.
      view.findViewById(R.id.time).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.filter).setVisibility(View.INVISIBLE);
    } else {
      view.findViewById(R.id.static_videos).setVisibility(View.GONE);
      view.findViewById(R.id.live_feed_filter).setVisibility(View.GONE);
      view.findViewById(R.id.videos).setVisibility(View.VISIBLE);
      view.findViewById(R.id.time).setVisibility(View.VISIBLE);
      view.findViewById(R.id.filter).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onResponse(GDataRequest request, List<Category> response) {
    // Per-add notifications are turned off so that the single notifyDataSetChanged after the
    // rebuild refreshes the list once.
    categoriesAdapter.setNotifyOnChange(false);
    // Each answer rebuilds the list, so two requests in flight do not list the categories twice.
    categoriesAdapter.clear();
    categoriesAdapter.add(Category.createAllCategory(activity.getResources(), country));
    if (liveCategoryEnabled) {
      categoriesAdapter.add(Category.createLiveCategory(activity.getResources(), country));
    }
    // Appends the filtered categories after the synthetic ones.
    CategoriesResponseConverter.filterResponse(response, country, categoriesAdapter);
    categoriesAdapter.notifyDataSetChanged();
    // The earlier selection is found through getPosition; if it is no longer listed (position -1),
    // it is dropped and the code falls back to item 0, the All entry.
    if (selectedCategory != null) {
      int selectedCategoryPosition = categoriesAdapter.getPosition(selectedCategory);
      if (selectedCategoryPosition != -1) {
        categoryList.setItemChecked(selectedCategoryPosition, true);
      } else {
        selectedCategory = null;
      }
    }
    if (selectedCategory == null) {
      // Sets the selection and checks the row without issuing a new videos request.
      selectedCategory = categoriesAdapter.getItem(0);
      categoryList.setItemChecked(0, true);
    }
    // Once set, onStart stops re-requesting categories.
    gotCategories = true;
  }
  
  @Override
  public void onError(GDataRequest request, Exception exception) {
    // A failure is only logged; gotCategories stays false, so the next onStart asks again.
    L.e("Categories request failed", exception);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Category category = categoriesAdapter.getItem(position);
    // The comparison is by reference, so clicking the row that is already selected neither
    // re-checks it nor reloads the videos.
    if (selectedCategory != category) {
      selectedCategory = category;
      categoryList.setItemChecked(categoriesAdapter.getPosition(category), true);
      makeVideosRequest();
    }
  }
}
