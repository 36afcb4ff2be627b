package com.google.anqroid.youtube.core.ui;

import android.app.Activity;
import android.widget.AbsListView;

import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.adapter.ArrayListAdapter;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads a feed page by page into an adapter shown by a {@link PagedView}. The first page comes on
 * {@link #init}; the next one (the page's next link, asked for the same user) when the items
 * scroll to their end. Several feeds given to {@code init} follow one another. The helper adds
 * the entries that {@link #apply} accepts to the adapter itself, then calls {@link #onEntries}.
 * Errors show with a retry that asks for the failed page again.
 */
public class PagedViewHelper<T> implements AbsListView.OnScrollListener,
    StatusHelper.OnRetryListener {

  protected final Activity activity;
  private final PagedView pagedView;
  private final ArrayListAdapter<T> adapter;
  private final Requester<GDataRequest, Page<T>> requester;
  private final Callback<GDataRequest, Page<T>> callback;

  /** The feeds still to load after the current one. */
  private final LinkedList<GDataRequest> nextFeeds = new LinkedList<GDataRequest>();
  /** The page being loaded; answers to any other request are stale and dropped. */
  private GDataRequest pending;
  /** The page to load when the items scroll to their end; null when there is none. */
  private GDataRequest next;
  /** The page that failed, asked for again on retry. */
  private GDataRequest failed;
  /**
   * Unlike pending, this is kept after the answer arrives and after reset().
   */
  private GDataRequest lastRequest;

  public PagedViewHelper(Activity activity, PagedView pagedView, ArrayListAdapter<T> adapter,
      Requester<GDataRequest, Page<T>> requester) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
    this.pagedView = Preconditions.checkNotNull(pagedView, "pagedView may not be null");
    this.adapter = Preconditions.checkNotNull(adapter, "adapter may not be null");
    this.requester = Preconditions.checkNotNull(requester, "requester may not be null");
    callback = new ActivityCallback<GDataRequest, Page<T>>(activity, new PageCallback());
    pagedView.setAdapter(adapter);
    pagedView.setOnScrollListener(this);
    pagedView.setOnRetryListener(this);
  }

  /** Clears the list and loads the feeds, one after another, from their first pages. */
  public void init(GDataRequest... requests) {
    // At least one feed is needed. The rest wait in nextFeeds.
    Preconditions.checkArgument(requests.length > 0, "no request");
    reset();
    // With a single request the sublist is empty.
    nextFeeds.addAll(Arrays.asList(requests).subList(1, requests.length));
    pagedView.showLoading();
    request(requests[0]);
  }

  /** Clears the list and shows it loading, for a feed not known yet. */
  public void initLoading() {
    reset();
    pagedView.showLoading();
  }

  /** Clears the list and shows it empty. */
  public void initEmpty() {
    reset();
    pagedView.showEmpty(null);
  }

  /** Drops the entries and any page on its way. */
  public void reset() {
    // With pending cleared, an answer still on its way no longer matches and is dropped.
    pending = null;
    next = null;
    failed = null;
    nextFeeds.clear();
    adapter.clear();
  }

  /** Whether an entry goes into the list; all do unless a subclass filters. */
  public boolean apply(T entry) {
    return true;
  }

  /** Called after a page's accepted entries were added to the adapter. */
  protected void onEntries(GDataRequest request, List<T> entries) {
  }

  /** Called when the feeds ended without any entry. */
  protected void onNoEntries() {
  }

  /** The last page request sent. */
  protected GDataRequest getLastRequest() {
    return lastRequest;
  }

  /**
   * Shows an error.
   *
   * @param showingBackfill true when no entries are shown, so the error takes their place;
   *     otherwise it goes in the footer below them
   */
  protected void showError(String message, boolean retryable, boolean showingBackfill) {
    if (showingBackfill) {
      pagedView.showError(message, retryable);
    } else {
      pagedView.showFooterError(message, retryable);
    }
  }

  @Override
  public void onRetry() {
    // While a page is loading, a retry would replace pending and make that answer stale.
    if (failed != null && pending == null) {
      GDataRequest request = failed;
      failed = null;
      // With no entries the loading shows in place of the list, otherwise in the footer.
      if (adapter.isEmpty()) {
        pagedView.showLoading();
      } else {
        pagedView.setFooterLoading(true);
      }
      request(request);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // This fires once the last item is in view. next is cleared before requesting, so later scroll
    // events do not ask for it again.
    if (next != null && pending == null && firstVisibleItem + visibleItemCount >= totalItemCount) {
      GDataRequest request = next;
      next = null;
      pagedView.setFooterLoading(true);
      request(request);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  private void request(GDataRequest request) {
    // Answers are matched against pending, so it has to change before the request goes out.
    pending = request;
    lastRequest = request;
    requester.request(request, callback);
  }

  private class PageCallback implements Callback<GDataRequest, Page<T>> {

    @Override
    public void onResponse(GDataRequest request, Page<T> page) {
      // Answers to an older request, or to one sent before reset(), are dropped.
      if (!request.equals(pending)) {
        return;
      }
      pending = null;
      List<T> entries = new ArrayList<T>();
      for (T entry : page.entries) {
        if (apply(entry)) {
          entries.add(entry);
        }
      }
      // The feed's next link comes first. Only when a feed ends does the next queued feed start.
      // poll() gives null when none is left.
      next = page.nextUri != null ? GDataRequest.create(page.nextUri, request) : nextFeeds.poll();
      if (!entries.isEmpty()) {
        adapter.add(entries);
        pagedView.showItems();
        // The footer keeps showing loading while a next page exists, until scrolling asks for it.
        pagedView.setFooterLoading(next != null);
        // Last, since a subclass may ask for the next page from here.
        onEntries(request, entries);
      } else if (next != null) {
        // Nothing new to scroll through, so the next page is asked for at once.
        GDataRequest nextRequest = next;
        next = null;
        request(nextRequest);
      } else if (adapter.isEmpty()) {
        pagedView.showEmpty(null);
        onNoEntries();
      } else {
        // Entries are shown but there are no more pages.
        pagedView.setFooterLoading(false);
      }
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      if (!request.equals(pending)) {
        return;
      }
      L.w("Error loading " + request, exception);
      pending = null;
      // Kept so that onRetry can ask for this same page again.
      failed = request;
      // With no entries shown, the error takes the list's place, otherwise it goes in the footer.
      showError(ErrorHelper.humanize(activity, exception), true, adapter.isEmpty());
    }
  }
}
