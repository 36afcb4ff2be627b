/*
 * Drives VideoPagedViewHelper over a PagedListView and a VideoListAdapter. It uses a Feed
 * requester that holds each request until the test answers it, a thumbnail requester that answers
 * at once with a 1x1 bitmap, and proxy stubs for Navigation and MusicClient. Tests cover the first
 * page filling the adapter and scrolling to the end, which requests the next URI with the same
 * UserAuth. They also cover a retry row after an error, chained feeds that advance when a page has
 * nothing to show, and answers to a superseded init being dropped.
 */
package com.google.anqroid.youtube.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.DummyAnalyticsClient;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pages of a feed in a paged view: scrolling, retrying, chained feeds. */
@RunWith(RobolectricTestRunner.class)
public class PagedViewHelperTest {

  private static final UserAuth AUTH = new UserAuth("testuser", "token-testuser");

  /** Keeps each request so the test answers it when it likes. */
  private static class Feed implements Requester<GDataRequest, Page<Video>> {
    /**
     * Requests and callbacks share an index, which follows the order in which the helper asked.
     */
    final List<GDataRequest> requests = new ArrayList<GDataRequest>();
    final List<Callback<GDataRequest, Page<Video>>> callbacks =
        new ArrayList<Callback<GDataRequest, Page<Video>>>();

    @Override
    public void request(GDataRequest request, Callback<GDataRequest, Page<Video>> callback) {
      requests.add(request);
      callbacks.add(callback);
    }

    /**
     * A null next builds a page with no next URI, marking it the last page of that feed.
     */
    void answer(int i, String next, Video... videos) {
      callbacks.get(i).onResponse(requests.get(i), new Page.Builder<Video>()
          .entries(Arrays.asList(videos)).nextUri(next == null ? null : Uri.parse(next)).build());
    }
  }

  private Activity activity;
  private PagedListView view;
  private VideoListAdapter adapter;
  private Feed feed;
  private VideoPagedViewHelper helper;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new PagedListView(activity);
    adapter = VideoListAdapter.create(activity);
    feed = new Feed();
    Requester<Uri, Bitmap> thumbnails = new Requester<Uri, Bitmap>() {
      @Override
      public void request(Uri uri, Callback<Uri, Bitmap> callback) {
        // The thumbnail is answered synchronously, so it is already in the adapter when the test
        // checks.
        callback.onResponse(uri, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
      }
    };
    helper = new VideoPagedViewHelper(activity, stub(Navigation.class), view, adapter, feed,
        thumbnails, stub(MusicClient.class), new Analytics(new DummyAnalyticsClient()),
        Analytics.VideoCategory.Browse);
  }

  @SuppressWarnings("unchecked")
  private static <T> T stub(Class<T> type) {
    // Every method of the stub returns null; a method returning a primitive would therefore throw
    // NullPointerException on unboxing.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> null);
  }

  private static Video video(String id, Video.State state) {
    // Each video's thumbnail URI is built from its id, so the first test can look up b.jpg.
    return new Video.Builder().id(id).title("Title " + id).state(state)
        .thumbnailUri(Uri.parse("http://i.example/" + id + ".jpg")).build();
  }

  private static Video video(String id) {
    return video(id, Video.State.PLAYABLE);
  }

  @Test
  public void firstPageShowsAndScrollingToTheEndLoadsTheNextForTheSameUser() {
    helper.init(GDataRequest.create(Uri.parse("http://feed.example/uploads"), AUTH));
    feed.answer(0, "http://feed.example/uploads?start=3", video("a"), video("b"));

    assertEquals(2, adapter.getCount());
    assertEquals(View.VISIBLE, view.itemsView.getVisibility());
    View row = adapter.getView(1, null, new FrameLayout(activity));
    assertEquals("Title b", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
    assertNotNull(adapter.getThumbnail(Uri.parse("http://i.example/b.jpg")));

    // onScroll takes the first visible item, the visible count and the total: 0 + 2 < 4 asks for
    // nothing, and 2 + 2 = 4 reaches the end and requests the next page.
    helper.onScroll(null, 0, 2, 4);
    assertEquals(1, feed.requests.size());
    helper.onScroll(null, 2, 2, 4);
    assertEquals(2, feed.requests.size());
    GDataRequest next = feed.requests.get(1);
    assertEquals("http://feed.example/uploads?start=3", next.uri.toString());
    // assertSame checks that the next page carries the very same UserAuth object that init was
    // given.
    assertSame(AUTH, next.userAuth);
    feed.answer(1, null, video("c"));
    assertEquals(3, adapter.getCount());

    // The last answer had no next URI, so reaching the end again requests nothing.
    helper.onScroll(null, 2, 2, 4);
    assertEquals(2, feed.requests.size());
  }

  @Test
  public void errorShowsRetryWhichAsksForThePageAgain() {
    GDataRequest request = GDataRequest.create(Uri.parse("http://feed.example/search?q=x"));
    helper.init(request);
    feed.callbacks.get(0).onError(request, new IOException("offline"));

    // The status row is the view's second child; after an error it shows the network error message
    // and the retry button.
    View status = view.getChildAt(1);
    View retry = status.findViewById(R.id.retry_button);
    assertEquals(View.VISIBLE, status.getVisibility());
    assertEquals(View.VISIBLE, retry.getVisibility());
    assertEquals(activity.getString(R.string.error_network),
        ((TextView) status.findViewById(R.id.message)).getText().toString());

    retry.performClick();
    assertEquals(2, feed.requests.size());
    // The retried request is equal to the first one, asked through the same requester.
    assertEquals(request, feed.requests.get(1));
    feed.answer(1, null, video("a"));
    assertEquals(1, adapter.getCount());
    assertEquals(View.GONE, status.getVisibility());
  }

  @Test
  public void feedsFollowOneAnotherAndRejectedPagesDoNotStall() {
    GDataRequest featured = GDataRequest.create(Uri.parse("http://feed.example/playlist"));
    GDataRequest related = GDataRequest.create(Uri.parse("http://feed.example/related"));
    // With two feeds given, only the first is requested at init; the second is asked for once the
    // first ends.
    helper.init(featured, related);
    assertEquals(1, feed.requests.size());
    // Nothing on this page may be shown, so the next feed is asked for without a scroll.
    feed.answer(0, null, video("x", Video.State.PROCESSING));
    assertEquals(related, feed.requests.get(1));
    feed.answer(1, null, video("r"));
    assertEquals(1, adapter.getCount());
    // The rejected PROCESSING video leaves no row, so "r" is the only item.
    assertEquals("r", adapter.getItem(0).id);
  }

  @Test
  public void aHeaderInflatedAgainstTheViewLaysOutWhereTheListHasNoRoom() {
    // The header is inflated with the view as parent but not attached. The test asserts nothing,
    // so it passes if measuring and laying out at height 0 does not throw.
    view.addHeaderView(
        activity.getLayoutInflater().inflate(R.layout.watch_comments_h, view, false));
    view.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
    view.layout(0, 0, 320, 0);
  }

  @Test
  public void answersForAListThatWasResetAreDropped() {
    helper.init(GDataRequest.create(Uri.parse("http://feed.example/old")));
    // The second init supersedes the first while both requests are still unanswered.
    helper.init(GDataRequest.create(Uri.parse("http://feed.example/new")));
    // The answer to the superseded request arrives late and must add no rows; only "new" appears.
    feed.answer(0, null, video("old"));
    feed.answer(1, null, video("new"));
    assertEquals(1, adapter.getCount());
    assertEquals("new", adapter.getItem(0).id);
  }
}
