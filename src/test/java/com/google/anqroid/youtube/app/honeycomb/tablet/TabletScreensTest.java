/*
 * Tests the tablet home, channel, playlist and results screens under Robolectric on an xlarge
 * landscape configuration. Each test sets preferences such as terms_accepted or user_account,
 * starts an activity through Robolectric.buildActivity, and works its lists, menus and dialogs.
 * Most expected counts and orders are computed from the StandIn server's store under its lock,
 * then awaited with StandIn.waitFor, so they follow the data the store holds rather than fixed
 * numbers. The PLjourneys playlist test is the exception, comparing against four videos and fixed
 * texts.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.google.anqroid.youtube.testing.StandIn.list;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.coreicecream.ui.AdapterCarousel;
import com.google.anqroid.youtube.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.Store;

/** The tablet screens, started on a tablet-sized screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletScreensTest {

  /**
   * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86400000. Week windows use 7 * DAY.
   */
  private static final long DAY = 86400000L;

  @Rule
  public final StandIn standIn = new StandIn();

  private void acceptTerms() {
    // commit writes the preference synchronously, so the flag is set before the activity reads it
    // and the terms dialog stays hidden.
    standIn.app().getPreferences().edit().putBoolean("terms_accepted", true).commit();
  }

  private <T extends Activity> T start(Class<T> type, Intent intent) {
    // setup() takes the activity through creation to a resumed, visible state before it is
    // returned.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  @Test
  public void termsGateShowsAndRejectFinishes() {
    // No acceptTerms call here, so the terms dialog shows as soon as the home screen starts.
    HomeActivity home = start(HomeActivity.class, HomeActivity.createIntent(standIn.app()));
    AlertDialog tos = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(tos.isShowing());
    tos.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // The main looper is idled so the work posted by the rejection runs before finishing is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(home.isFinishing());
  }

  @Test
  public void homeCarouselShowsTheFeedAndATapWatches() throws Exception {
    acceptTerms();
    // Signed out, The Feed is the day's most viewed, then the week's top rated: each of the
    // week's listed videos once, the day's most viewed first.
    long now = System.currentTimeMillis();
    // Counts the listed videos published within the last seven days, which is how many cards The
    // Feed should show.
    int count = stored(store().videos.values(), v -> v.listed() && v.published >= now - 7 * DAY);
    String first;
    synchronized (store()) {
      // The first card's video is the most viewed of those listed within the last day. get()
      // throws NoSuchElementException when there is none.
      first = store().videos.values().stream().filter(v -> v.listed() && v.published >= now - DAY)
          .max(Comparator.comparingLong(v -> v.views)).get().id;
    }

    HomeActivity home = start(HomeActivity.class, HomeActivity.createIntent(standIn.app()));
    final AdapterCarousel cards = (AdapterCarousel) home.findViewById(R.id.carousel_cards);
    // Cards load asynchronously, so the test waits until their count matches the store.
    StandIn.waitFor(() -> cards.getCardCount() == count);

    // The first card sits in the first column's first row.
    float x = cards.getWidth() / 6f;
    long tap = SystemClock.uptimeMillis();
    // A down and an up at the same time and spot make a tap.
    cards.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, x, 10, 0));
    cards.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_UP, x, 10, 0));
    // peek leaves the intent in place, so the following get can still take it.
    StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    Intent watch = shadowOf(home).getNextStartedActivity();
    assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
    assertEquals(first, watch.getStringExtra("video_id"));
  }

  @Test
  public void browseListsEachCategoryOnceAndItsFeed() throws Exception {
    acceptTerms();
    // The category's listed videos of the week.
    long now = System.currentTimeMillis();
    // Counts the Music category's listed videos from the last seven days, which the list should
    // show once that category is picked.
    int musicCount = stored(store().videos.values(),
        v -> v.listed() && v.category.equals("Music") && v.published >= now - 7 * DAY);

    HomeActivity home = start(HomeActivity.class, HomeActivity.createBrowseIntent(standIn.app()));
    final ListView categories = (ListView) home.findViewById(R.id.category_list);
    final AbsListView videos = list(home, R.id.videos);
    // More than two rows means at least one category follows the All and Live rows.
    StandIn.waitFor(() -> categories.getCount() > 2 && videos.getCount() > 0);
    // All, Live, then the categories browsable here, each once.
    Map<String, Integer> positions = new HashMap<String, Integer>();
    for (int i = 0; i < categories.getCount(); i++) {
      // Labels map to their positions, so a repeated label would collapse into one entry and make
      // the size check fail.
      positions.put(categories.getItemAtPosition(i).toString(), i);
    }
    assertEquals(categories.getCount(), positions.size());
    int music = positions.get("Music");
    // The row's position is also passed as its id.
    categories.performItemClick(null, music, music);
    StandIn.waitFor(() -> videos.getCount() == musicCount);
    assertTrue(musicCount > 0);
  }

  @Test
  public void myChannelSignsInListsUploadsAndDeletesOne() throws Exception {
    acceptTerms();
    // The sign-in dialog is accepted, and the account chooser that was started for a result gets
    // StandIn.USER back, as if that account had been picked.
    standIn.serveUploads();
    HomeActivity home =
        start(HomeActivity.class, HomeActivity.createMyChannelIntent(standIn.app()));
    AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
    signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
    shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, StandIn.USER));

    // All of the user's uploads, whatever their privacy or state.
    int count = stored(store().videos.values(), v -> v.owner.equals(StandIn.USER));
    final AbsListView uploads = list(home, R.id.my_uploads_view);
    StandIn.waitFor(() -> uploads.getCount() == count);
    Video first = (Video) uploads.getItemAtPosition(0);
    // Long-clicking the first row lets the delete_upload option be found by its shown text and
    // clicked, after which the confirmation is accepted.
    uploads.getOnItemLongClickListener().onItemLongClick(uploads, uploads.getChildAt(0), 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
    find(home.getWindow().getDecorView(), home.getString(R.string.delete_upload)).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    // Only one main-thread task runs, so the delete is still under way when the second row is
    // long-clicked.
    shadowOf(Looper.getMainLooper()).runOneTask();
    // Another upload long-clicked while the delete signs in is not the one deleted.
    Video second = (Video) uploads.getItemAtPosition(1);
    uploads.getOnItemLongClickListener().onItemLongClick(uploads, uploads.getChildAt(1), 1, 1);
    // The first video must leave the store and the list must shrink by one, while the second video
    // stays stored.
    StandIn.waitFor(() -> !store().videos.containsKey(first.id));
    StandIn.waitFor(() -> uploads.getCount() == count - 1);
    assertTrue(store().videos.containsKey(second.id));
  }

  @Test
  public void myChannelCardsShowMyDataAndSubscriptionsOpenChannelCards() throws Exception {
    acceptTerms();
    // signIn only sets the account preference, so no chooser is shown here.
    signIn();
    standIn.serveUploads();
    HomeActivity home =
        start(HomeActivity.class, HomeActivity.createMyChannelIntent(standIn.app()));
    ListView sidebar = (ListView) home.findViewById(R.id.my_channel_sidebar);
    // Sidebar rows 1, 2 and 3 open these three cards in this order. The expected counts are taken
    // from the store in the same order.
    int[] cards = {R.id.my_favorites_view, R.id.my_playlists_view, R.id.my_subscriptions_view};
    int[] counts = {
        stored(store().favorites, f -> f.user().equals(StandIn.USER)),
        stored(store().playlists.values(), p -> p.owner.equals(StandIn.USER)),
        stored(store().subscriptions, s -> s.user().equals(StandIn.USER))};
    AbsListView card = null;
    for (int i = 0; i < cards.length; i++) {
      sidebar.performItemClick(null, i + 1, i + 1);
      final AbsListView shown = list(home, cards[i]);
      final int count = counts[i];
      StandIn.waitFor(() -> shown.getCount() == count);
      // After the loop, card holds the subscriptions list, which the rest of the test uses.
      card = shown;
    }
    // Each channel subscription opens the channel on the card that holds what it follows.
    Map<Subscription.Type, Integer> expected = new HashMap<Subscription.Type, Integer>();
    expected.put(Subscription.Type.CHANNEL, R.id.content_uploads);
    expected.put(Subscription.Type.FAVORITES, R.id.content_favorites);
    expected.put(Subscription.Type.USER, R.id.content_activity);
    for (int i = 0; i < card.getCount(); i++) {
      Subscription subscription = (Subscription) card.getItemAtPosition(i);
      // Only subscriptions of the three mapped types are clicked. Other types, such as QUERY, are
      // left alone.
      if (expected.containsKey(subscription.type)) {
        card.performItemClick(null, i, i);
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        // getIntExtra falls back to 0 when selected_tab_id is missing, which no mapped card id
        // equals.
        assertEquals((int) expected.get(subscription.type),
            channel.getIntExtra("selected_tab_id", 0));
      }
    }
    // A channel's row with its numbers, recycled for the saved search, shows none of them.
    AbsListView list = card;
    // The raw adapter lets one row view be rebound for another position, as a recycling list would
    // do.
    ListAdapter rows = StandIn.unwrap(list);
    List<Subscription.Type> types = new ArrayList<Subscription.Type>();
    for (int i = 0; i < rows.getCount(); i++) {
      types.add(((Subscription) rows.getItem(i)).type);
    }
    int channel = types.indexOf(Subscription.Type.CHANNEL);
    View row = rows.getView(channel, null, list);
    TextView numbers = (TextView) row.findViewById(R.id.subscriptions_list_row_channel_views);
    // The channel's row is rebound until its numbers have loaded. Each rebind must return the same
    // view.
    StandIn.waitFor(() -> rows.getView(channel, row, list) == row && numbers.length() > 0);
    // Binding the QUERY subscription into that row must clear the numbers. This needs the user to
    // have both a CHANNEL and a QUERY subscription, since indexOf returns -1 when a type is
    // missing.
    rows.getView(types.indexOf(Subscription.Type.QUERY), row, list);
    assertEquals(0, numbers.length());
  }

  @Test
  public void channelListsUploadsAndSubscribesAndUnsubscribes() throws Exception {
    acceptTerms();
    signIn();
    ChannelActivity channel =
        start(ChannelActivity.class, ChannelActivity.createIntent(standIn.app(), "riverside"));
    // Counts riverside's listed uploads, the number the uploads card should reach.
    int count = stored(store().videos.values(), v -> v.owner.equals("riverside") && v.listed());
    final AbsListView uploads = list(channel, R.id.content_uploads);
    StandIn.waitFor(() -> uploads.getCount() == count);

    shadowOf(channel).clickMenuItem(R.id.menu_channel_subscriptions);
    StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
        && ShadowDialog.getLatestDialog().isShowing());
    ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Picking the second row must store a channel subscription to riverside and show the
    // subscribed_uploads toast.
    choices.performItemClick(null, 1, 1);
    StandIn.waitFor(() -> subscription("channel", "riverside") != null);
    StandIn.waitFor(() -> channel.getString(R.string.subscribed_uploads, "riverside")
        .equals(ShadowToast.getTextOfLatestToast()));

    Store.Item item = subscription("channel", "riverside");
    // The stored item's id builds the subscription's URI. A channel opened with it treats the same
    // menu item as a request to unsubscribe.
    Uri unsubscribe = Uri.parse(GDataRequests.BASE_URI + "/users/default/subscriptions/"
        + item.id());
    ChannelActivity subscribed = start(ChannelActivity.class, ChannelActivity.createIntent(
        standIn.app(), "riverside", R.id.content_uploads, unsubscribe));
    shadowOf(subscribed).clickMenuItem(R.id.menu_channel_subscriptions);
    StandIn.waitFor(() -> subscription("channel", "riverside") == null);
  }

  @Test
  public void playlistShowsItsHeaderAndVideos() throws Exception {
    acceptTerms();
    PlaylistActivity playlist = start(PlaylistActivity.class, PlaylistActivity.createIntent(
        standIn.app(), Uri.parse(GDataRequests.BASE_URI + "/playlists/PLjourneys"), false));
    final AbsListView videos = list(playlist, R.id.videos);
    // PLjourneys must show four videos. Its details string is formatted with the owner
    // "northlight" and that count.
    StandIn.waitFor(() -> videos.getCount() == 4);
    assertEquals("Northern journeys", text(playlist, R.id.title));
    assertEquals("Travel films from the far north", text(playlist, R.id.summary));
    assertEquals(playlist.getString(R.string.video_count_plural, "northlight", 4),
        text(playlist, R.id.details));

    // A link names the playlist by its id; missing at first, it shows with its title once there.
    Store.Playlist songs;
    synchronized (store()) {
      // Taking PLsongs out of the store under its lock makes the link's list id point at a missing
      // playlist.
      songs = store().playlists.remove("PLsongs");
    }
    ActivityController<PlaylistActivity> linked = Robolectric.buildActivity(PlaylistActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/playlist?list=PLsongs"),
            standIn.app(), PlaylistActivity.class)).setup();
    View title = linked.get().findViewById(R.id.title);
    // While the playlist is missing, the title view is hidden.
    StandIn.waitFor(() -> title.getVisibility() == View.GONE);
    synchronized (store()) {
      store().playlists.put(songs.id, songs);
    }
    // Once the playlist is back, cycling the activity through stop and restart makes it load
    // again. It then shows three videos with the title visible.
    linked.pause().stop().restart().start().resume();
    StandIn.waitFor(() -> list(linked.get(), R.id.videos).getCount() == 3);
    assertEquals(View.VISIBLE, title.getVisibility());
    assertEquals("Songs to learn", text(linked.get(), R.id.title));
  }

  @Test
  public void myPlaylistAsksSignedOutUserToSignIn() {
    acceptTerms();
    // Signed out, opening PLsongs with true as the last argument must bring up the sign-in
    // message.
    start(PlaylistActivity.class, PlaylistActivity.createIntent(standIn.app(),
        Uri.parse(GDataRequests.BASE_URI + "/playlists/PLsongs"), true));
    AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sign_in_message),
        shadowOf(signIn).getMessage().toString());
  }

  @Test
  public void resultsShowTheSearchAnswer() throws Exception {
    acceptTerms();
    // The listed videos whose title, description or tags hold the word, most viewed first.
    List<String> expected;
    synchronized (store()) {
      // Lowercasing with Locale.ROOT keeps the match independent of the device locale. Sorting by
      // negated views puts the most viewed first.
      expected = store().videos.values().stream().filter(v -> v.listed() && (v.title + " "
          + v.description + " " + v.tags).toLowerCase(Locale.ROOT).contains("guitar"))
          .sorted(Comparator.comparingLong(v -> -v.views)).map(v -> v.id)
          .collect(Collectors.toList());
    }
    assertTrue(!expected.isEmpty());

    ResultsActivity results =
        start(ResultsActivity.class, ResultsActivity.createIntent(standIn.app(), "guitar"));
    final AbsListView videos = list(results, R.id.videos);
    // Both the count and the order of the results must match the list computed from the store.
    StandIn.waitFor(() -> videos.getCount() == expected.size());
    for (int i = 0; i < expected.size(); i++) {
      assertEquals(expected.get(i), ((Video) videos.getItemAtPosition(i)).id);
    }
  }

  private Store store() {
    // The server's store is the object every read here locks on.
    return standIn.server.getStore();
  }

  /** How many of the stand-in's things pass the test, read under its store's lock. */
  private <T> int stored(Collection<T> things, Predicate<T> test) {
    synchronized (store()) {
      // The stream count is a long, so the result is cast to int.
      return (int) things.stream().filter(test).count();
    }
  }

  private void signIn() {
    // Writes the account preference directly, so the screens start signed in without a chooser.
    standIn.app().getPreferences().edit().putString("user_account", StandIn.USER).commit();
  }

  private Store.Item subscription(String kind, String target) {
    // Walks a copy of the subscriptions. It returns the first item matching this user, kind and
    // target, or null when none matches.
    for (Store.Item item : new ArrayList<Store.Item>(store().subscriptions)) {
      if (item.user().equals(StandIn.USER) && item.kind().equals(kind)
          && item.target().equals(target)) {
        return item;
      }
    }
    return null;
  }

  private static String text(Activity activity, int id) {
    // Assumes the view with this id is a TextView; the cast fails otherwise.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The shown view under root whose text is the given text. */
  private static View find(View root, String text) {
    // Searches depth-first, the root before its children. Only a shown TextView whose whole text
    // is equal counts, and the earliest match in child order wins.
    if (root instanceof TextView && root.isShown()
        && text.equals(((TextView) root).getText().toString())) {
      return root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = find(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
