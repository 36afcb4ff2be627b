/*
 * Shows the video categories for the device's language and country as a list, each with a
 * thumbnail taken from one of its feeds. onStart and retry fetch the category list, and onResponse
 * rebuilds the adapter and starts one feed request per category: the live chart for Live and this
 * week's most-viewed feed for the rest. Two maps carry state between the async callbacks:
 * feedRequestToCategory leads a feed answer back to its category, and thumbnailRequestToCategories
 * leads a thumbnail answer back to every category that asked for that image. A failure at any step
 * removes the category's thumbnail instead. Clicking a category opens Live or a BrowseActivity for
 * it.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.ui.CategoriesAdapter;
import com.google.anqroid.youtube.app.ui.AdapterStatusHelper;
import com.google.anqroid.youtube.app.ui.FootedBaseAdapter;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.converter.http.CategoriesResponseConverter;
import com.google.anqroid.youtube.core.model.Category;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.StatusHelper;
import com.google.anqroid.youtube.core.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tab wrapping the Categories Phone UI
 *
 */
public class CategoriesTab extends Tab implements AdapterView.OnItemClickListener,
    Callback<GDataRequest, List<Category>>, StatusHelper.OnRetryListener {
  private GDataClient gdataClient;
  private ListView categoryList;
  private CategoriesAdapter categoriesAdapter;
  private AdapterStatusHelper statusHelper;
  private FootedBaseAdapter wrappingAdapter;
  private String loadingMessage;
  private ImageClient imageClient;
  private Callback<Uri, Bitmap> thumbnailCallback;
  private Callback<GDataRequest, Page<Video>> standardFeedCallback;
  private Callback<GDataRequest, Page<LiveEvent>> liveEventFeedCallback;
  /**
   * Several categories can share one thumbnail Uri, so each Uri maps to a list; entries are added
   * in FeedCallback and only read elsewhere in this class.
   */
  private Map<Uri, List<Category>> thumbnailRequestToCategories;
  /**
   * Keyed by the request object, so the lookup in the feed callback depends on the same or an
   * equal request coming back.
   */
  private Map<GDataRequest, Category> feedRequestToCategory;
  private String country;
  private boolean liveCategoryEnabled;

  public CategoriesTab(TabbedActivity activity) {
    super(activity);
  }

  @Override
  protected void onCreate() {
    YouTubeApplication app = (YouTubeApplication) activity.getApplication();
    gdataClient = app.getGDataClient();
    imageClient = app.getImageClient();
    categoryList = (ListView) view.findViewById(R.id.categories_list);
    LayoutInflater inflater = LayoutInflater.from(activity);
    // Inflated against the list without attaching it; this footer carries the loading and error
    // status that statusHelper shows.
    View footedLayout = inflater.inflate(R.layout.ics_list_footer, categoryList, false);
    categoriesAdapter = new CategoriesAdapter(activity);
    wrappingAdapter = new FootedBaseAdapter(categoriesAdapter, footedLayout);
    // The tab is the retry listener, so a retry from the footer runs onRetry and then makeRequest.
    statusHelper = new AdapterStatusHelper(footedLayout, wrappingAdapter, this);
    categoryList.setAdapter(wrappingAdapter);
    categoryList.setOnItemClickListener(this);
    loadingMessage = activity.getString(R.string.loading);
    // Upper-cased once and reused for the categories request, the All and Live entries, filtering
    // and every feed request.
    country = Util.toUpperInvariant(Locale.getDefault().getCountry());
    thumbnailRequestToCategories = new HashMap<Uri, List<Category>>();
    feedRequestToCategory = new HashMap<GDataRequest, Category>();
    // Responses reach the private handlers through ActivityCallback wrappers built with the
    // activity.
    thumbnailCallback = new ActivityCallback<Uri, Bitmap>(activity, new ThumbnailCallback());
    standardFeedCallback = new ActivityCallback<GDataRequest, Page<Video>>(activity,
        new StandardFeedCallback());
    liveCategoryEnabled = app.getConfig().enableLiveCategory();
    // Created only when the config enables Live, which is also the only case where onResponse adds
    // the Live category.
    if (liveCategoryEnabled) {
      liveEventFeedCallback = new ActivityCallback<GDataRequest, Page<LiveEvent>>(activity,
          new LiveEventFeedCallback());
    }
  }

  @Override
  protected void onStart() {
    makeRequest();
  }

  private void makeRequest() {
    // Shows the loading message in the footer before the request goes out; onResponse hides it and
    // onError replaces it.
    statusHelper.setMessage(loadingMessage, true);
    String defaultLanguage = Util.toLowerInvariant(Locale.getDefault().getLanguage());
    GDataRequest request = GDataRequests.getCategoriesRequest(defaultLanguage, country);
    gdataClient.requestCategories(request, new ActivityCallback<GDataRequest, List<Category>>(
        activity, this));
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Reads through the wrapping adapter, whose positions match the list; the null check skips
    // positions for which it returns no category.
    Category category = (Category) wrappingAdapter.getItem(position);
    if (category != null) {
      if (category.isLive()) {
        activity.getNavigation().toLive();
      } else {
        // Non-live categories pass their term and label, which BrowseActivity reads back from the
        // intent.
        activity.startActivity(BrowseActivity.createIntent(activity, category.term, category.label));
      }
    }
  }

  public void onError(GDataRequest request, Exception exception) {
    L.e("Categories request failed", exception);
    // Logs the failure and shows a readable error in the footer, from where a retry leads to
    // onRetry.
    statusHelper.setErrorMessage(ErrorHelper.humanize(activity, exception), true);
  }

  public void onResponse(GDataRequest request, List<Category> response) {
    // Change notifications are turned off while entries are added, so the list refreshes once at
    // notifyDataSetChanged. All, and Live when enabled, come before the filtered categories. Each
    // answer rebuilds the list, so a tab started again does not list the categories twice.
    categoriesAdapter.setNotifyOnChange(false);
    categoriesAdapter.clear();
    statusHelper.hide();
    categoriesAdapter.add(Category.createAllCategory(activity.getResources(), country));
    if (liveCategoryEnabled) {
      categoriesAdapter.add(Category.createLiveCategory(activity.getResources(), country));
    }
    CategoriesResponseConverter.filterResponse(response, country, categoriesAdapter);
    categoriesAdapter.notifyDataSetChanged();
    // Example: with Live enabled and three filtered categories the adapter holds five entries,
    // giving one live chart request and four standard feed requests, All included.
    for (int i = 0; i < categoriesAdapter.getCount(); i++) {
      Category category = categoriesAdapter.getItem(i);
      if (category.isLive()) {
        GDataRequest liveEventFeedRequest = GDataRequests.getFeaturedLiveChartRequest();
        // Stored before the request is sent so the feed callback can find its category.
        feedRequestToCategory.put(liveEventFeedRequest, category);
        gdataClient.requestLiveEvents(liveEventFeedRequest, liveEventFeedCallback);
      } else {
        GDataRequest standardFeedRequest = GDataRequests.getStandardFeedRequest(
            GDataRequests.StandardFeed.MOST_VIEWED,
            category.term, country, GDataRequests.TimeFilter.THIS_WEEK, 1);
        feedRequestToCategory.put(standardFeedRequest, category);
        gdataClient.requestStandardFeed(standardFeedRequest, standardFeedCallback);
      }
    }
  }

  /**
   * One bitmap serves every category that asked for that Uri; on failure each of those categories
   * loses its thumbnail.
   */
  private class ThumbnailCallback implements Callback<Uri, Bitmap> {
    public void onError(Uri request, Exception exception) {
      List<Category> categories = thumbnailRequestToCategories.get(request);
      for (Category category : categories) {
        categoriesAdapter.removeThumbnail(category.term);
      }
    }

    public void onResponse(Uri request, Bitmap response) {
      List<Category> categories = thumbnailRequestToCategories.get(request);
      for (Category category : categories) {
        categoriesAdapter.setThumbnail(category.term, response);
      }
    }
  }

  /**
   * Subclasses only choose which Uri to take from a page; a null Uri is treated like a failed feed
   * and removes the category's thumbnail.
   */
  private abstract class FeedCallback<T> implements Callback<GDataRequest, Page<T>> {
    public void onError(GDataRequest request, Exception exception) {
      Category category = feedRequestToCategory.get(request);
      categoriesAdapter.removeThumbnail(category.term);
    }

    public void onResponse(GDataRequest request, Page<T> response) {
      Uri thumbnailUri = extractThumbnailUri(response);
      Category category = feedRequestToCategory.get(request);
      if (thumbnailUri != null) {
        List<Category> categories;
        if (thumbnailRequestToCategories.containsKey(thumbnailUri)) {
          categories = thumbnailRequestToCategories.get(thumbnailUri);
        } else {
          categories = new ArrayList<Category>();
          thumbnailRequestToCategories.put(thumbnailUri, categories);
        }
        // Example: if two categories have the same first video, the Uri maps to both and is
        // requested twice, and each answer sets the thumbnail on both.
        categories.add(category);
        imageClient.requestThumbnail(thumbnailUri, thumbnailCallback);
      } else {
        categoriesAdapter.removeThumbnail(category.term);
      }
    }

    protected abstract Uri extractThumbnailUri(Page<T> response);
  }

  private class StandardFeedCallback extends FeedCallback<Video> {
    /**
     * Uses the first video's thumbnail; an empty page gives null.
     */
    protected Uri extractThumbnailUri(Page<Video> response) {
      Uri thumbnailUri = null;
      if (!response.entries.isEmpty()) {
        thumbnailUri = response.entries.get(0).thumbnailUri;
      }
      return thumbnailUri;
    }
  }

  private class LiveEventFeedCallback extends FeedCallback<LiveEvent> {
    /**
     * Takes the thumbnail of the first playable event only; if none is playable the result is
     * null.
     */
    protected Uri extractThumbnailUri(Page<LiveEvent> response) {
      Uri thumbnailUri = null;
      for (LiveEvent currentLiveEvent : response.entries) {
        if (currentLiveEvent.isPlayable()) {
          thumbnailUri = currentLiveEvent.video.thumbnailUri;
          break;
        }
      }
      return thumbnailUri;
    }
  }

  /**
   * Retry repeats the whole load, and onResponse then rebuilds the list from scratch.
   */
  public void onRetry() {
    makeRequest();
  }
}
