/*
 * Lists the videos of one category from a standard feed, chosen by a statistic filter and a time
 * filter that each sit in a spinner. createIntent packs the category term and label into extras
 * that onCreate reads back. onConfiguration must already have set the requesters and music client,
 * since onCreate hands them to the VideoPagedViewHelper. Every start and every change of either
 * filter rebuilds the feed request from the current pair of filters and initialises the paged list
 * with it.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Spinner;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.FilterHelper;
import com.google.anqroid.youtube.app.ui.FilterHelper.OnFilterChangeListener;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.GDataRequests.StatisticFilter;
import com.google.anqroid.youtube.core.async.GDataRequests.TimeFilter;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;

import java.util.Locale;

public class BrowseActivity extends YouTubeActivity implements OnFilterChangeListener<TimeFilter> {
  private Requester<GDataRequest, Page<Video>> standardFeedRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private MusicClient musicClient;

  private FilterHelper<TimeFilter> timeFilterHelper;
  private FilterHelper<StatisticFilter> statisticFilterHelper;
  private VideoPagedViewHelper videoPagedViewHelper;

  private String categoryLabel;
  private String categoryTerm;
  private String country;
  /**
   * Current filter choices; each change handler updates only its own field and keeps the other, so
   * a request always combines the latest of both.
   */
  private StatisticFilter statisticFilter;
  private TimeFilter timeFilter;

  /**
   * These extra keys must match the ones onCreate reads; a missing extra gives null there.
   */
  public static Intent createIntent(Context context, String term, String label) {
    return new Intent().setClass(context, BrowseActivity.class)
        .putExtra("category_term", term)
        .putExtra("category_label", label);
  }

  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    Requesters requesters = application.getRequesters();
    standardFeedRequester = requesters.getStandardFeedRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    musicClient = application.getMusicClient();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browse);

    // Read from the default locale once per creation and used in every feed request.
    country = Locale.getDefault().getCountry();

    Intent intent = getIntent();
    categoryLabel = intent.getStringExtra("category_label");
    categoryTerm = intent.getStringExtra("category_term");
    setActionBarTitle(categoryLabel);

    Spinner categoryVideosSpinner = (Spinner) findViewById(R.id.category_videos_spinner);
    Spinner categoryTimeSpinner = (Spinner) findViewById(R.id.category_time_spinner);

    // Starts on this week; onStart reads the real selection back through getSelected instead of
    // assuming this value.
    timeFilterHelper = FilterHelper.newTimeFilterHelper(this,
        /* onFilterChangeListener */ this,
        /* initialFilter */ TimeFilter.THIS_WEEK,
        /* actionBarSpinner */ categoryTimeSpinner,
        /* dropDownViewResId */ R.layout.action_bar_spinner_dropdown_list);

    // The statistic listener is an anonymous class because this activity itself is already the
    // time filter's listener through onFilterChanged.
    statisticFilterHelper = FilterHelper.newStatisticFilterHelper(this,
        /* onFilterChangeListener */new OnFilterChangeListener<StatisticFilter>() {
          public void onFilterChanged(StatisticFilter filter) {
            statisticFilter = filter;
            refreshFeeds(statisticFilter, timeFilter);
          }
        },
        /* initialFilter */ StatisticFilter.MOST_VIEWED,
        /* actionBarSpinner */ categoryVideosSpinner);

    videoPagedViewHelper = new VideoPagedViewHelper(
        this,
        getNavigation(),
        (PagedView) findViewById(R.id.category_videos_list),
        VideoListAdapter.create(this),
        standardFeedRequester,
        thumbnailRequester,
        musicClient,
        getAnalytics(),
        Analytics.VideoCategory.Browse);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Both selections are read before the first refresh, so refreshFeeds never sees an unset
    // filter field.
    timeFilter = timeFilterHelper.getSelected();
    statisticFilter = statisticFilterHelper.getSelected();
    refreshFeeds(statisticFilter, timeFilter);
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      // Dialog id 2 goes to the time filter helper; any other id returns null.
      case 2:
        dialog = timeFilterHelper.onCreateDialog();
        break;
    }
    return dialog;
  }

  /**
   * statisticFilter.feed picks the standard feed and categoryTerm narrows it; the paged helper is
   * initialised with the new request on each refresh.
   */
  private void refreshFeeds(StatisticFilter statisticFilter, TimeFilter timeFilter) {
    GDataRequest videoRequest =
        GDataRequests.getStandardFeedRequest(statisticFilter.feed, categoryTerm, country,
            timeFilter);
    videoPagedViewHelper.init(videoRequest);
  }

  public void onFilterChanged(TimeFilter filter) {
    timeFilter = filter;
    refreshFeeds(statisticFilter, timeFilter);
  }
}
