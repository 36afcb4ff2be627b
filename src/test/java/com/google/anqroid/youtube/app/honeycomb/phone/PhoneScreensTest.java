/*
 * Opens each phone screen directly with the intent its navigation would send, checks what it lists
 * from the StandIn rule's server, and checks what it writes back to that server's store. The
 * @Before signs in as StandIn.USER and marks the terms accepted before any screen starts. The
 * helpers share one flow: start builds and sets up an activity, and clickItem taps a row and
 * returns the activity that tap started. pick opens a contextual menu from its anchor and chooses
 * an item, and confirm presses the positive button of the latest dialog. store returns the
 * server's data, which tests lock before changing or scanning it directly.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.google.anqroid.youtube.testing.StandIn.items;
import static com.google.anqroid.youtube.testing.StandIn.list;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.SearchSuggestionsProvider;
import com.google.anqroid.youtube.app.honeycomb.SettingsActivity;
import com.google.anqroid.youtube.app.ui.StackButton;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Store;

/**
 * The phone screens opened with the intents the phone navigation sends, signed in as the seed's
 * user, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

  @Rule public StandIn standIn = new StandIn();

  @Before
  public void signInAndAcceptTerms() {
    // commit writes synchronously, so both preferences are stored before any screen reads them
    // during setup.
    standIn.app().getPreferences().edit().putString("user_account", StandIn.USER)
        .putBoolean("terms_accepted", true).commit();
  }

  private static <A extends Activity> A start(Class<A> type, Intent intent) {
    // setup takes the activity through create, start, resume and visible, so the returned screen
    // is showing.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static Intent clickItem(Activity activity, int pagedViewId, int position) {
    // performItemClick with a null view still calls the list's item-click listener; the position
    // is passed as the id too.
    list(activity, pagedViewId).performItemClick(null, position, position);
    // Returns null if the tap started no activity.
    return shadowOf(activity).getNextStartedActivity();
  }

  /** Whether an extra of the intent holds the value (or its text). */
  private static boolean carries(Intent intent, Object value) {
    Bundle extras = intent.getExtras();
    for (String key : extras.keySet()) {
      // Values are compared by their text, so a Uri matches its string form and an id matches
      // whatever type holds it. A null extra compares as "null".
      if (value.toString().equals(String.valueOf(extras.get(key)))) {
        return true;
      }
    }
    return false;
  }

  /** Opens the contextual menu from its anchor and picks the item. */
  private static void pick(View anchor, int item) {
    anchor.performClick();
    // The anchor's click shows the menu by way of the main looper, so the looper is idled before
    // the latest dialog is read.
    shadowOf(Looper.getMainLooper()).idle();
    Dialog menu = ShadowDialog.getLatestDialog();
    ((ListView) menu.findViewById(R.id.menu_items_list)).performItemClick(null, item, item);
  }

  private static void confirm() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    // Idling runs whatever the confirmation posted, such as the request that follows it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Store store() {
    return standIn.server.getStore();
  }

  @Test
  public void browseShowsTheCategorysMostViewedOfTheWeekAndOpensOne() throws Exception {
    BrowseActivity browse =
        start(BrowseActivity.class, BrowseActivity.createIntent(standIn.app(), "Music", "Music"));
    // The category's list is expected in this order: nl-cello first, then tu-piano. A change in
    // the sort shows up here.
    ListAdapter videos = items(browse, R.id.category_videos_list, 2);
    assertEquals("nl-cello", ((Video) videos.getItem(0)).id);
    assertEquals("tu-piano", ((Video) videos.getItem(1)).id);

    Intent watch = clickItem(browse, R.id.category_videos_list, 0);
    assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
    // The watch intent must carry the clicked video's id in some extra, whatever its key.
    assertTrue(carries(watch, "nl-cello"));
  }

  @Test
  public void optionsMenuOpensSettings() {
    BrowseActivity browse =
        start(BrowseActivity.class, BrowseActivity.createIntent(standIn.app(), "Music", "Music"));
    // clickMenuItem reports whether the activity handled the item.
    assertTrue(shadowOf(browse).clickMenuItem(R.id.main_menu_settings));
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void searchShowsMatchesAndTheTimeFilterNarrowsThem() throws Exception {
    Intent search = new Intent(Intent.ACTION_SEARCH).setClass(standIn.app(), ResultsActivity.class)
        .putExtra(SearchManager.QUERY, " first ");
    ResultsActivity results = start(ResultsActivity.class, search);
    ListAdapter videos = items(results, R.id.results_list, 2);
    assertEquals("rs-solder", ((Video) videos.getItem(0)).id);
    assertEquals("rs-oldie", ((Video) videos.getItem(1)).id);
    Uri suggestions =
        Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/suggestions");
    // The suggestion may be saved after the results show, so the provider is polled until exactly
    // one row matches.
    StandIn.waitFor(() -> {
      Cursor saved = results.getContentResolver().query(suggestions, null, "query = ?",
          new String[] {"first"}, null);
      try {
        return saved.getCount() == 1;
      } finally {
        // Each poll closes its cursor, even when counting throws.
        saved.close();
      }
    });

    ((Spinner) results.findViewById(R.id.results_time_filter))
        .setSelection(GDataRequests.TimeFilter.THIS_MONTH.ordinal());
    // The selection is the position of THIS_MONTH's ordinal, so the spinner's entries must follow
    // the enum's order. Idling delivers the selection, and the list reloads.
    shadowOf(Looper.getMainLooper()).idle();
    // Narrowed to this month, only rs-solder remains; rs-oldie falls outside the month.
    videos = items(results, R.id.results_list, 1);
    assertEquals("rs-solder", ((Video) videos.getItem(0)).id);
  }

  @Test
  public void liveTabsShowWhatIsOnNowNextAndWasBroadcast() throws Exception {
    ActivityController<LiveActivity> screen =
        Robolectric.buildActivity(LiveActivity.class, LiveActivity.createIntent(standIn.app()));
    // The controller is kept so the screen can be taken through pause, stop and destroy later.
    LiveActivity live = screen.setup().get();
    assertEquals("nl-live-now",
        ((LiveEvent) items(live, R.id.live_now_list, 1).getItem(0)).video.id);
    assertEquals("nl-upcoming",
        ((LiveEvent) items(live, R.id.upcoming_list, 1).getItem(0)).video.id);
    assertEquals("nl-regatta",
        ((LiveEvent) items(live, R.id.recent_list, 1).getItem(0)).video.id);

    // Left, the screen's lists refresh no more, so nothing is left waiting to run.
    live.finish();
    // Idling two minutes after destroy would run any refresh still posted; the check below
    // requires that none remains.
    screen.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    // Duration.ZERO means the main looper has no task scheduled at all.
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
  }

  @Test
  public void ownPlaylistShowsItsHeaderAndRemovesAVideo() throws Exception {
    // The playlist Uri uses the same BASE_URI root the screens request from, so PLsongs names the
    // store's playlist.
    Uri songs = Uri.parse(GDataRequests.BASE_URI + "/playlists/PLsongs");
    PlaylistActivity playlist =
        start(PlaylistActivity.class, PlaylistActivity.createIntent(standIn.app(), songs, true));
    ListAdapter videos = items(playlist, R.id.playlist_results_view, 3);
    // The header may be filled after the rows, so the test waits for a title before reading it.
    StandIn.waitFor(() -> ((TextView) playlist.findViewById(R.id.playlist_title)).length() > 0);
    assertEquals("Songs to learn",
        ((TextView) playlist.findViewById(R.id.playlist_title)).getText().toString());
    // The details line joins the owner and the entry count; 3 matches the three rows listed.
    assertEquals("By testuser, 3 videos",
        ((TextView) playlist.findViewById(R.id.playlist_details)).getText().toString());
    assertEquals("rs-guitar", ((Video) videos.getItem(0)).id);

    // With a null convertView, getView builds a fresh row whose more button opens that item's
    // menu.
    View row = videos.getView(0, null, list(playlist, R.id.playlist_results_view));
    // Menu item 0 removes the video, so the list is expected to drop to two rows.
    pick(row.findViewById(R.id.more), 0);
    items(playlist, R.id.playlist_results_view, 2);
    assertEquals(2, store().playlists.get("PLsongs").entries.size());
    // Each entry is a string array whose second element is a video id, and none may still be
    // rs-guitar.
    for (String[] entry : store().playlists.get("PLsongs").entries) {
      assertFalse(entry[1].equals("rs-guitar"));
    }

    // A playlist missing at first shows its title once it is there and the screen is back.
    Store.Playlist journeys;
    // The playlist is taken out under the store's lock, so the server never sees the map
    // half-changed.
    synchronized (store()) {
      journeys = store().playlists.remove("PLjourneys");
    }
    ActivityController<PlaylistActivity> other = Robolectric.buildActivity(PlaylistActivity.class,
        PlaylistActivity.createIntent(standIn.app(),
            Uri.parse(GDataRequests.BASE_URI + "/playlists/PLjourneys"), false)).setup();
    TextView title = (TextView) other.get().findViewById(R.id.playlist_title);
    // While the playlist cannot be fetched, the title view is hidden.
    StandIn.waitFor(() -> title.getVisibility() == View.GONE);
    synchronized (store()) {
      // The playlist is put back under the same lock, before the pause and resume that bring the
      // screen back.
      store().playlists.put(journeys.id, journeys);
    }
    other.pause().resume();
    StandIn.waitFor(() -> "Northern journeys".equals(title.getText().toString()));
    assertEquals(View.VISIBLE, title.getVisibility());
  }

  @Test
  public void favoritesOpenAsFavorites() throws Exception {
    MyFavoritesActivity favorites = start(MyFavoritesActivity.class,
        MyFavoritesActivity.createIntent(standIn.app()));
    // Favorites are listed newest first, so rs-goal comes first.
    ListAdapter videos = items(favorites, R.id.video_list, 3);
    Video newest = (Video) videos.getItem(0);
    assertEquals("rs-goal", newest.id);

    Intent watch = clickItem(favorites, R.id.video_list, 0);
    assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
    assertTrue(carries(watch, "rs-goal"));
    // Besides the id, the favorite's editUri travels in an extra of the watch intent.
    assertTrue(carries(watch, newest.editUri));
  }

  @Test
  public void playlistsAreCreatedAndDeleted() throws Exception {
    ActivityController<MyPlaylistsActivity> screen = Robolectric.buildActivity(
        MyPlaylistsActivity.class, MyPlaylistsActivity.createIntent(standIn.app())).setup();
    MyPlaylistsActivity playlists = screen.get();
    // The screen starts with two playlists; creating one makes three, and the new one is appended
    // at index 2.
    items(playlists, R.id.playlist_list, 2);

    assertTrue(shadowOf(playlists).clickMenuItem(R.id.create_playlist));
    // The name dialog shows by way of the main looper, so the looper is idled before the name is
    // typed.
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("Road trip");
    confirm();
    ListAdapter shown = items(playlists, R.id.playlist_list, 3);
    Playlist created = (Playlist) shown.getItem(2);
    assertEquals("Road trip", created.title);
    // The new playlist's id is the last path segment of its content Uri, which is also the key in
    // the store.
    String id = created.contentUri.getLastPathSegment();
    assertEquals("Road trip", store().playlists.get(id).title);

    View cell = shown.getView(2, null, list(playlists, R.id.playlist_list));
    // A StackButton cell exposes a separate anchor for its contextual menu, and item 0 of that
    // menu asks to delete the playlist.
    pick(((StackButton) cell.findViewById(R.id.stack_button)).getContextualMenuAnchor(), 0);
    // The confirmation dialog shows by way of the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    confirm();
    // Confirmed, the list is back to two rows and the store no longer holds the id.
    items(playlists, R.id.playlist_list, 2);
    assertFalse(store().playlists.containsKey(id));

    // Turned while the confirmation shows, the new screen deletes the playlist it was asked about.
    // The platform makes the shown dialog again in the new screen; the host does not, so the test
    // shows it.
    Playlist first = (Playlist) shown.getItem(0);
    // shown is the adapter from before the deletion, and its item 0 is still the first playlist.
    cell = shown.getView(0, null, list(playlists, R.id.playlist_list));
    pick(((StackButton) cell.findViewById(R.id.stack_button)).getContextualMenuAnchor(), 0);
    shadowOf(Looper.getMainLooper()).idle();
    // The dialog's id is read before recreate, because the recreated activity needs it to build
    // the same dialog.
    int asked = shadowOf(playlists).getLastShownDialogId();
    screen.recreate();
    // confirm below then presses the positive button of the dialog that the new activity built.
    screen.get().showDialog(asked);
    confirm();
    // The deletion reaches the store asynchronously, so the test polls until the key is gone.
    StandIn.waitFor(() -> !store().playlists.containsKey(first.contentUri.getLastPathSegment()));
  }

  @Test
  public void subscriptionsOpenTheChannelThePlaylistAndTheSearch() throws Exception {
    MySubscriptionsActivity subscriptions = start(MySubscriptionsActivity.class,
        MySubscriptionsActivity.createIntent(standIn.app()));
    // Five subscriptions are clicked in turn, and each one's type decides which screen must open.
    ListAdapter shown = items(subscriptions, R.id.subscription_list, 5);
    // Kept for the channel part below. If no row is of type CHANNEL it stays null, and the channel
    // screen is started with a null intent.
    Intent toChannel = null;
    for (int i = 0; i < 5; i++) {
      Subscription subscription = (Subscription) shown.getItem(i);
      // Each tap's started activity is read before the next tap.
      Intent opened = clickItem(subscriptions, R.id.subscription_list, i);
      switch (subscription.type) {
        case CHANNEL:
          toChannel = opened;
          assertEquals(ChannelActivity.class.getName(), opened.getComponent().getClassName());
          assertEquals("northlight", opened.getStringExtra("username"));
          // The channel's uploads card (R.id.content_uploads of the channel layout).
          assertEquals(0x7f0d0019, opened.getIntExtra("selected_tab_id", 0));
          break;
        case PLAYLIST:
          assertEquals(PlaylistActivity.class.getName(), opened.getComponent().getClassName());
          assertEquals(GDataRequests.BASE_URI + "/playlists/PLjourneys",
              opened.getParcelableExtra("playlist_uri").toString());
          break;
        case QUERY:
          assertEquals(ResultsActivity.class.getName(), opened.getComponent().getClassName());
          assertEquals("guitar lesson", opened.getStringExtra("query"));
          break;
        // Every other type is expected to open a channel as well.
        default:
          assertEquals(ChannelActivity.class.getName(), opened.getComponent().getClassName());
      }
    }

    // On the phone's width the channel shows its header and, card by card, titled rows.
    ChannelActivity channel = start(ChannelActivity.class, toChannel);
    // laidOut skips hidden and zero-width views, so this waits until the header with 984200 is
    // actually shown.
    StandIn.waitFor(() -> laidOut(channel.findViewById(R.id.channelViews)).contains("984200"));
    int[] cards = {R.id.content_uploads, R.id.content_favorites, R.id.content_activity,
        R.id.content_playlists};
    String[] firstRows = {"Harbour live: the evening ferries", "Soldering for beginners",
        "northlight uploaded a video", "Northern journeys"};
    // Sidebar positions 0 to 3 select the cards in the order of cards, and firstRows holds each
    // card's expected first row.
    for (int i = 0; i < cards.length; i++) {
      ((ListView) channel.findViewById(R.id.sidebar)).performItemClick(null, i, i);
      AbsListView card = list(channel, cards[i]);
      // Copied into an effectively final local so the lambda can use it.
      String firstRow = firstRows[i];
      StandIn.waitFor(() -> laidOut(card).contains(firstRow));
    }

    // Subscribed, the menu unsubscribes; then it subscribes to the uploads again.
    shadowOf(channel).clickMenuItem(R.id.menu_channel_subscriptions);
    // The click is read as an unsubscribe because the channel is subscribed at this point. A toast
    // confirms it.
    StandIn.waitFor(() -> channel.getString(R.string.unsubscribed)
        .equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(subscribed("northlight"));
    // Clicking again while unsubscribed shows a list dialog, and position 1 is the choice taken.
    shadowOf(channel).clickMenuItem(R.id.menu_channel_subscriptions);
    StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    // The store is polled until the channel subscription is back.
    StandIn.waitFor(() -> subscribed("northlight"));

    ((ListView) channel.findViewById(R.id.sidebar)).performItemClick(null, 0, 0);
    // Back on the uploads card, which holds nine rows.
    items(channel, R.id.content_uploads, 9);
    Intent watch = clickItem(channel, R.id.content_uploads, 0);
    assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
    // android.R.id.home, the action bar's up item, must be handled, and it must start
    // HomeActivity.
    assertTrue(shadowOf(channel).clickMenuItem(android.R.id.home));
    assertEquals(HomeActivity.class.getName(),
        shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
  }

  /** The texts of the view and its descendants that are laid out with room to be read. */
  private static String laidOut(View view) {
    // A hidden or zero-width view gives no text, and neither do its children. So a card the
    // sidebar has not selected adds nothing, even if its rows exist.
    if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
      return "";
    }
    // Each text is followed by a newline, so the texts of neighbouring views cannot join into a
    // false match.
    String texts = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
    // The instanceof test sits in the loop condition, so a plain view contributes only its own
    // text.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts += laidOut(((ViewGroup) view).getChildAt(i));
    }
    return texts;
  }

  private boolean subscribed(String channel) {
    synchronized (store()) {
      // A subscription counts only if it belongs to StandIn.USER, is of kind "channel" and targets
      // the named channel.
      return store().subscriptions.stream().anyMatch(s -> s.user().equals(StandIn.USER)
          && s.kind().equals("channel") && s.target().equals(channel));
    }
  }

  @Test
  public void uploadsAreEditedAndDeleted() throws Exception {
    standIn.serveUploads();
    MyUploadsActivity uploads =
        start(MyUploadsActivity.class, MyUploadsActivity.createIntent(standIn.app()));
    ListAdapter videos = items(uploads, R.id.paged_view, 5);
    assertEquals("tu-beach", ((Video) videos.getItem(0)).id);

    // Row 1 is the video the store later shows as tu-draft; item 0 of its menu starts the editor.
    View row = videos.getView(1, null, list(uploads, R.id.paged_view));
    pick(row.findViewById(R.id.more), 0);
    Intent edit = shadowOf(uploads).getNextStartedActivity();
    assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
    // The editor is built from the intent that the menu sent.
    EditVideoActivity editor = start(EditVideoActivity.class, edit);
    assertEquals("Birthday rough cut",
        ((EditText) editor.findViewById(R.id.title)).getText().toString());
    ((EditText) editor.findViewById(R.id.title)).setText("Birthday, final cut");
    ((Spinner) editor.findViewById(R.id.privacy)).setSelection(Video.Privacy.PUBLIC.ordinal());
    // The privacy spinner is set to Video.Privacy.PUBLIC's ordinal, so its entries must follow the
    // enum's order; it is saved as "public".
    editor.findViewById(R.id.save).performClick();
    // Once the editor has finished, the store holds the new title and privacy.
    StandIn.waitFor(editor::isFinishing);
    assertEquals("Birthday, final cut", store().videos.get("tu-draft").title);
    assertEquals("public", store().videos.get("tu-draft").privacy);

    // Row 4 is tu-garden, and item 1 of its menu deletes it behind a confirmation.
    row = videos.getView(4, null, list(uploads, R.id.paged_view));
    pick(row.findViewById(R.id.more), 1);
    shadowOf(Looper.getMainLooper()).idle();
    confirm();
    // Five rows become four, and the store drops the video.
    items(uploads, R.id.paged_view, 4);
    assertFalse(store().videos.containsKey("tu-garden"));
  }
}
