/*
 * Checks the music tabs of the phone watch screen against music data from the StandIn rule. Each
 * watch test opens the screen through PhoneNavigation and waits for the asynchronous music answer.
 * It then reads the tab row and the workspace's child screens, whose indexes follow the tab order.
 * With music data the row has six tabs, Artist, Related artists and Tracks ahead of Info, Related
 * and Comments; without it only the last three remain. The final test instead opens the phone
 * browse screen and records which list rows show the music mark.
 */
package com.google.anqroid.youtube.app.ui;

import static com.google.anqroid.youtube.testing.Watching.await;
import static com.google.anqroid.youtube.testing.Watching.control;
import static com.google.anqroid.youtube.testing.Watching.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.honeycomb.phone.BrowseActivity;
import com.google.anqroid.youtube.app.honeycomb.phone.PhoneNavigation;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.testing.StandIn;
import com.google.anqroid.youtube.testing.Watching;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The music tabs of the phone watch screen, opened for a music video or an artist, and the music
 * marks of a video list, from the music stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchMusicHelperTest {

  @Rule public StandIn standIn = new StandIn();

  private Watching watching;

  @Before
  public void setUp() {
    watching = new Watching(standIn);
  }

  /**
   * Opens the watch screen via PhoneNavigation with whichever navigation call the test passes in.
   */
  private Activity watch(Consumer<Navigation> navigate) throws Exception {
    return watching.watch(PhoneNavigation::new, navigate);
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  /** The labels of the watch screen's tabs, the selected one starred. */
  private static String tabs(Activity watch) {
    ViewGroup row = (ViewGroup) watch.findViewById(R.id.workspace_tabs);
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < row.getChildCount(); i++) {
      // A selected tab gets a trailing star, so "Info*" in an expected string marks the selected
      // tab.
      labels.add(text(row.getChildAt(i)) + (row.getChildAt(i).isSelected() ? "*" : ""));
    }
    return labels.toString();
  }

  /**
   * The workspace child index matches the tab index: with six tabs, 1 is Related artists and 2 is
   * Tracks.
   */
  private static View screen(Activity watch, int index) {
    return ((ViewGroup) watch.findViewById(R.id.workspace)).getChildAt(index);
  }

  @Test
  public void musicVideoShowsItsArtistTracksAndRelatedArtistsWhichOpenWhenTapped()
      throws Exception {
    Activity watch = watch(navigation -> navigation.toWatch("nl-cello", false));
    // The artist name view must both exist and be filled in, because the music answer arrives
    // after the screen is shown.
    await(() -> watch.findViewById(R.id.artist_name) != null
        && text(watch.findViewById(R.id.artist_name)).length() > 0);
    assertEquals("The Library Strings", text(watch.findViewById(R.id.artist_name)));
    assertEquals("A string ensemble that plays where books are kept.",
        text(watch.findViewById(R.id.artist_information)));
    // Info is selected at first although it is the fourth tab.
    assertEquals("[Artist, Related artists, Tracks, Info*, Related, Comments]", tabs(watch));

    ListView related = (ListView) screen(watch, 1);
    assertEquals(2, related.getAdapter().getCount());
    assertEquals("Riverside Sessions", text(related.getAdapter().getView(1, null, related)));
    ListView tracks = (ListView) screen(watch, 2);
    assertEquals(1, tracks.getAdapter().getCount());
    // The row is built straight from the adapter, so its views can be read without laying out the
    // list.
    View row = tracks.getAdapter().getView(0, null, tracks);
    assertEquals("Suite for solo cello", text(row.findViewById(R.id.music_routine_track_info)));
    assertEquals("5:05", text(row.findViewById(R.id.music_routine_track_length)));
    // The single track is the video being watched, so its now-playing mark is visible.
    assertEquals(View.VISIBLE, row.findViewById(R.id.music_routine_now_playing).getVisibility());

    // Tapping the track starts a watch with its video id, here nl-cello itself; tapping the second
    // related artist passes ar-riverside as artist_id.
    tracks.performItemClick(row, 0, 0);
    assertEquals("nl-cello", shadowOf(watch).getNextStartedActivity().getStringExtra("video_id"));
    related.performItemClick(null, 1, 1);
    assertEquals("ar-riverside",
        shadowOf(watch).getNextStartedActivity().getStringExtra("artist_id"));
  }

  @Test
  public void videoTheServiceDoesNotKnowTakesTheTabsAwayAndKeepsTheScreen() throws Exception {
    // Songs to learn: a music video, then a video the music service does not know.
    Activity watch = watch(navigation -> navigation.toWatchPlaylist(
        Uri.parse(GDataRequests.BASE_URI + "/playlists/PLsongs"), 1, false));
    // Index 1 of the playlist is nl-cello; six workspace children mean its music screens are in
    // place.
    await(() -> ((ViewGroup) watch.findViewById(R.id.workspace)).getChildCount() == 6);
    ((ViewGroup) watch.findViewById(R.id.workspace_tabs)).getChildAt(5).performClick();
    assertEquals("[Artist, Related artists, Tracks, Info, Related, Comments*]", tabs(watch));

    // Completing the cello moves the playlist on to tu-piano, which has no music data. The
    // workspace then drops to three screens, and Comments stays selected, now as the third tab.
    watching.playing("nl-cello").invokeCompletionListener();
    watching.playing("tu-piano");
    await(() -> ((ViewGroup) watch.findViewById(R.id.workspace)).getChildCount() == 3);
    assertEquals("[Info, Related, Comments*]", tabs(watch));
  }

  @Test
  public void lateMusicAnswerForTheVideoLeftDoesNotBringTabsToTheOneBack() throws Exception {
    // Songs to learn, its guitar lesson filed under travel: no music lookup, no tabs for it.
    synchronized (watching.store()) {
      // Filing the guitar lesson under Travel, inside the store's lock, keeps it from being looked
      // up as music.
      watching.store().videos.get("rs-guitar").category = "Travel";
    }
    Activity watch = watch(navigation -> navigation.toWatchPlaylist(
        Uri.parse(GDataRequests.BASE_URI + "/playlists/PLsongs"), 0, false));
    watching.playing("rs-guitar");
    control(watch, R.drawable.player_next).performClick();
    // Task by task until the cello's page is shown, its music lookup out; then back at once.
    StandIn.Condition cello = () -> texts(watch.findViewById(R.id.info_layout))
        .contains("Cello suite in the old library");
    // Running one main-looper task at a time, rather than idling the looper, stops right after the
    // task that shows the cello's info. The 30-second limit ends the loop without an assertion of
    // its own.
    long until = System.currentTimeMillis() + 30000;
    while (!cello.holds() && System.currentTimeMillis() < until) {
      shadowOf(Looper.getMainLooper()).runOneTask();
      Thread.sleep(1);
    }
    control(watch, R.drawable.player_previous).performClick();
    watching.playing("rs-guitar");
    // Time for the cello's lookup to answer, which must leave the guitar lesson without tabs.
    long end = System.currentTimeMillis() + 2000;
    // The condition turns true only as the clock passes, so this waits the full two seconds.
    await(() -> System.currentTimeMillis() > end);
    // Three children mean the guitar lesson still has only Info, Related and Comments.
    assertEquals(3, ((ViewGroup) watch.findViewById(R.id.workspace)).getChildCount());
  }

  @Test
  public void artistWithoutTracksEndsTheScreenWithAMessage() throws Exception {
    // ar-quartet has no tracks, so the screen finishes by itself and leaves a toast with the
    // no-videos message.
    Activity watch = watch(navigation -> navigation.toWatchArtist("ar-quartet"));
    await(watch::isFinishing);
    assertEquals(watch.getString(R.string.lblNoVideosFound), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void videoListMarksTheMusicVideosTheServiceKnows() throws Exception {
    // The category's most viewed of the week: one track of the music service, one other video.
    BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class,
        BrowseActivity.createIntent(standIn.app(), "Music", "Music")).setup().get();
    AbsListView list = StandIn.list(browse, R.id.category_videos_list);
    ListAdapter videos = StandIn.items(browse, R.id.category_videos_list, 2);
    List<String> marked = new ArrayList<String>();
    // Rows are rebuilt on every check, because the mark appears only after the music answer
    // arrives. The loop stops once any row is marked, and the assertion then requires exactly
    // nl-cello.
    await(() -> {
      marked.clear();
      for (int i = 0; i < videos.getCount(); i++) {
        View row = videos.getView(i, null, list);
        if (row.findViewById(R.id.music_mark).getVisibility() == View.VISIBLE) {
          marked.add(((Video) videos.getItem(i)).id);
        }
      }
      return !marked.isEmpty();
    });
    assertEquals("[nl-cello]", marked.toString());
  }
}
