package com.google.anqroid.youtube.app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedListView;
import com.google.anqroid.youtube.core.ui.Workspace;
import com.google.anqroid.youtube.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music tabs of a watch screen and the music marks of a video list, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchMusicHelperTest {

  @Rule public StandIn standIn = new StandIn();

  private final List<String> navigated = new ArrayList<String>();
  private Activity activity;
  private Workspace workspace;
  private Navigation navigation;
  private WatchMusicHelper helper;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The watch screen's tab row and the workspace beside it.
    LinearLayout screen = new LinearLayout(activity);
    screen.addView(new LinearLayout(activity));
    screen.getChildAt(0).setId(R.id.workspace_tabs);
    workspace = new Workspace(activity, null);
    workspace.setId(R.id.workspace);
    screen.addView(workspace);
    activity.setContentView(screen);
    navigation = (Navigation) Proxy.newProxyInstance(
        Navigation.class.getClassLoader(), new Class<?>[] {Navigation.class},
        (proxy, method, args) -> navigated.add(method.getName() + Arrays.toString(args)));
    YouTubeApplication app = standIn.app();
    helper = new WatchMusicHelper(activity, null, navigation, app.getMusicClient(),
        app.getAnalytics());
  }

  private Video video(String id) throws Exception {
    StandIn.Answer<GDataRequest, Video> answer = new StandIn.Answer<GDataRequest, Video>();
    standIn.app().getRequesters().getVideoRequester()
        .request(GDataRequests.getVideoRequest(id), answer);
    return answer.get();
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  private String tabs() {
    ViewGroup row = (ViewGroup) activity.findViewById(R.id.workspace_tabs);
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < row.getChildCount(); i++) {
      labels.add(text(row.getChildAt(i)) + (row.getChildAt(i).isSelected() ? "*" : ""));
    }
    return labels.toString();
  }

  private void addScreen(String tag) {
    View screen = new View(activity);
    screen.setTag(tag);
    workspace.addView(screen);
  }

  @Test
  public void musicVideoShowsItsArtistTracksAndRelatedArtistsWhichOpenWhenTapped()
      throws Exception {
    addScreen("Related");
    workspace.updateTabRow();
    helper.reset(video("nl-cello"));
    StandIn.waitFor(() -> activity.findViewById(R.id.artist_name) != null
        && text(activity.findViewById(R.id.artist_name)).length() > 0);
    assertEquals("The Library Strings", text(activity.findViewById(R.id.artist_name)));
    assertEquals("A string ensemble that plays where books are kept.",
        text(activity.findViewById(R.id.artist_information)));
    assertEquals("[Artist, Related artists, Tracks, Related*]", tabs());

    ListView related = (ListView) workspace.getChildAt(1);
    assertEquals(2, related.getAdapter().getCount());
    assertEquals("Riverside Sessions", text(related.getAdapter().getView(1, null, related)));
    ListView tracks = (ListView) workspace.getChildAt(2);
    assertEquals(1, tracks.getAdapter().getCount());
    View row = tracks.getAdapter().getView(0, null, tracks);
    assertEquals("Suite for solo cello", text(row.findViewById(R.id.music_routine_track_info)));
    assertEquals("5:05", text(row.findViewById(R.id.music_routine_track_length)));
    assertEquals(View.VISIBLE, row.findViewById(R.id.music_routine_now_playing).getVisibility());

    tracks.performItemClick(row, 0, 0);
    related.performItemClick(null, 1, 1);
    assertEquals("[toWatch[nl-cello, false], toWatchArtist[ar-riverside]]", navigated.toString());
  }

  @Test
  public void videoTheServiceDoesNotKnowTakesTheTabsAwayAndKeepsTheScreen() throws Exception {
    addScreen("Related");
    addScreen("Comments");
    workspace.updateTabRow();
    workspace.setCurrentScreen(1);
    helper.reset(video("nl-cello"));
    StandIn.waitFor(() -> workspace.getChildCount() == 5);
    assertEquals("[Artist, Related artists, Tracks, Related, Comments*]", tabs());

    helper.reset(video("tu-piano"));
    StandIn.waitFor(() -> workspace.getChildCount() == 2);
    assertEquals("[Related, Comments*]", tabs());
  }

  @Test
  public void artistWithoutTracksEndsTheScreenWithAMessage() throws Exception {
    helper.reset("ar-quartet");
    StandIn.waitFor(() -> activity.isFinishing());
    assertEquals(activity.getString(R.string.lblNoVideosFound), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void videoListMarksTheMusicVideosTheServiceKnows() throws Exception {
    YouTubeApplication app = standIn.app();
    final PagedListView list = new PagedListView(activity);
    final VideoListAdapter adapter = VideoListAdapter.create(activity);
    new VideoPagedViewHelper(activity, navigation, list, adapter,
        app.getRequesters().getStandardFeedRequester(), app.getRequesters().getThumbnailRequester(),
        app.getMusicClient(), app.getAnalytics(), Analytics.VideoCategory.Browse)
        .init(GDataRequests.getStandardFeedRequest(GDataRequests.StandardFeed.MOST_VIEWED,
            "Music", null, GDataRequests.TimeFilter.ALL_TIME));
    final List<String> marked = new ArrayList<String>();
    StandIn.waitFor(() -> {
      marked.clear();
      for (int i = 0; i < adapter.getCount(); i++) {
        View row = adapter.getView(i, null, list);
        if (row.findViewById(R.id.music_mark).getVisibility() == View.VISIBLE) {
          marked.add(adapter.getItem(i).id);
        }
      }
      return adapter.getCount() == 4 && !marked.isEmpty();
    });
    assertEquals("[nl-cello, rs-remix, rs-guitar]", marked.toString());
  }
}
