package com.google.anqroid.youtube.testing;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.core.player.DefaultControllerOverlay;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import standin.Store;

/**
 * Watch screens under test: signed in as the seed's user with the terms accepted, opened with the
 * intent a feed's navigation starts; the host's decoder plays the stand-in's streams, a minute
 * each.
 */
public class Watching {

  private final StandIn standIn;
  /**
   * Copy-on-write, so the create listener can add players while a condition reads the list.
   */
  private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

  public Watching(StandIn standIn) {
    this.standIn = standIn;
    // commit() writes at once, so both settings hold before any screen starts.
    standIn.app().getPreferences().edit().putString("user_account", StandIn.USER)
        .putBoolean("terms_accepted", true).commit();
    // Records every player the app creates, in order; last() is the newest.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    for (String id : store().videos.keySet()) {
      for (String itag : new String[] {"18", "22", "36"}) {
        // Each video id in each of these formats gets a stream of 60000 ms with no preparation
        // delay. playing() relies on id being the first query parameter.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(standIn.app(), Uri.parse(
            "http://media.video.example/videoplayback?id=" + id + "&itag=" + itag)),
            new MediaInfo(60000, 0));
      }
    }
  }

  public Store store() {
    return standIn.server.getStore();
  }

  /** Opens the watch screen that the navigation of a feed screen starts. */
  @SuppressWarnings("unchecked")
  public Activity watch(Function<Activity, Navigation> navigationOf,
      Consumer<Navigation> navigate) throws Exception {
    // A bare activity stands in for the feed; only what it starts is looked at.
    Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
    navigate.accept(navigationOf.apply(feed));
    // Precondition: navigate started an activity, or intent is null and the next line throws.
    Intent intent = shadowOf(feed).getNextStartedActivity();
    // The intent must name its component explicitly; the watch screen's class is read from it.
    Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Runs the main looper, with time going on, until the condition holds. */
  public static void await(StandIn.Condition condition) throws Exception {
    StandIn.waitFor(() -> {
      // Each poll moves the looper's clock 100 ms, so delayed work such as the controls' fade
      // runs: 30 real seconds with 10 ms sleeps cover far more looper time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return condition.holds();
    });
  }

  /** The player of the video once it plays. */
  public ShadowMediaPlayer playing(String videoId) throws Exception {
    // Matching "?id=<id>&" keeps one id from matching a longer id that starts with it.
    await(() -> !players.isEmpty() && last().getState() == State.STARTED
        && last().getSourceUri().toString().contains("?id=" + videoId + "&"));
    return last();
  }

  public ShadowMediaPlayer last() {
    // Throws while no player exists; nonePlayed() tells that case apart.
    return players.get(players.size() - 1);
  }

  public boolean nonePlayed() {
    return players.isEmpty();
  }

  /** The texts shown in the view and its descendants. */
  public static String texts(View view) {
    // An invisible or gone view hides all of its descendants' texts too.
    if (view.getVisibility() != View.VISIBLE) {
      return "";
    }
    StringBuilder texts = new StringBuilder();
    if (view instanceof TextView) {
      // Each text ends in a newline, so joined texts stay apart.
      texts.append(((TextView) view).getText()).append('\n');
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts.toString();
  }

  /** The texts of the rows of a paged list, each drawn by the list's adapter. */
  public static String rows(View pagedView) {
    // Throws if the paged view holds no list, since find then gives null.
    AbsListView list = find(pagedView, AbsListView.class, 0);
    StringBuilder rows = new StringBuilder();
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      // Each row is drawn afresh with no view to reuse, so rows off screen are included.
      rows.append(texts(list.getAdapter().getView(i, null, list)));
    }
    return rows.toString();
  }

  /** The first view under root of the type, showing the image unless that is 0, or null. */
  public static <T extends View> T find(View root, Class<T> type, int image) {
    // Depth first: the root before its children, earlier children before later ones.
    if (type.isInstance(root) && (image == 0 || shows(root, image))) {
      return type.cast(root);
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      T found = find(((ViewGroup) root).getChildAt(i), type, image);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static boolean shows(View view, int image) {
    Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
    // Drawables loaded from one resource share their constant state, so this compares resources,
    // not instances.
    return drawable != null && drawable.getConstantState()
        == view.getContext().getDrawable(image).getConstantState();
  }

  /** A control of the player, known by its image. */
  public static View control(Activity watch, int image) {
    // Null when the player shows no image view with that drawable.
    return find(watch.findViewById(R.id.player), ImageView.class, image);
  }

  /** A finger's tap on the middle of the view, which hands it on as a window would. */
  public static void tap(View view) {
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    // Down and up at the same instant make a tap, not a long press.
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Once the controls over the playing video fade, a tap shows them and a second one pauses. */
  public void tapFadedControls(Activity watch) throws Exception {
    View player = watch.findViewById(R.id.player);
    View controls = find(player, DefaultControllerOverlay.class, 0);
    // The controls fade only after a delay, so looper time has to pass first.
    await(() -> controls.getVisibility() != View.VISIBLE);
    tap(player);
    assertEquals(View.VISIBLE, controls.getVisibility());
    tap(player);
    await(() -> last().getState() == State.PAUSED);
  }

  /** Presses a button of the dialog shown last. */
  public static void press(int button) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The position of the item in the list of the dialog shown last, or -1. */
  public static int listed(String item) {
    ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    for (int i = 0; i < list.getCount(); i++) {
      if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
        return i;
      }
    }
    return -1;
  }

  /** Picks the item from the list of the dialog shown last. */
  public static void pick(String item) {
    int position = listed(item);
    assertTrue(item + " not listed", position >= 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
        .performItemClick(null, position, position);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Whether the user's items (comments, ratings, favorites) hold one as given; null: any. */
  public boolean holds(List<Store.Item> items, String kind, String target, String text) {
    // Reads under the store's monitor, so changes made while holding it cannot interleave with
    // this read.
    synchronized (store()) {
      // A null kind or text matches any; target has to be equal, so a null target matches nothing.
      return items.stream().anyMatch(item -> item.user().equals(StandIn.USER)
          && (kind == null || kind.equals(item.kind())) && item.target().equals(target)
          && (text == null || text.equals(item.text())));
    }
  }
}
