/*
 * Exercises the phone watch screen under Robolectric. Each test opens the screen through a
 * PhoneNavigation with Watching, then drives its controls, dialogs and menus. It then polls with
 * await until the shadow media player, the views or the StandIn store show the effect. A fresh
 * StandIn rule backs every test, and setUp wraps it in a new Watching, so watch, playing and store
 * all act on that one instance. Reads of the store are made inside synchronized blocks on the
 * store object.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import static com.google.anqroid.youtube.testing.Watching.await;
import static com.google.anqroid.youtube.testing.Watching.control;
import static com.google.anqroid.youtube.testing.Watching.find;
import static com.google.anqroid.youtube.testing.Watching.listed;
import static com.google.anqroid.youtube.testing.Watching.pick;
import static com.google.anqroid.youtube.testing.Watching.press;
import static com.google.anqroid.youtube.testing.Watching.rows;
import static com.google.anqroid.youtube.testing.Watching.tap;
import static com.google.anqroid.youtube.testing.Watching.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.testing.StandIn;
import com.google.anqroid.youtube.testing.Watching;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.function.Consumer;

/** The phone watch screen, opened as the phone navigation opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {

  @Rule public StandIn standIn = new StandIn();

  private Watching watching;

  @Before
  public void setUp() {
    // A new Watching per test keeps no screen or player from an earlier test.
    watching = new Watching(standIn);
  }

  /**
   * Builds the screen from a PhoneNavigation and runs the given navigation call on it, returning
   * the activity Watching reports.
   */
  private Activity watch(Consumer<Navigation> navigate) throws Exception {
    return watching.watch(PhoneNavigation::new, navigate);
  }

  private Activity watch(String videoId) throws Exception {
    // Every single-video test here passes false as toWatch's second argument.
    return watch(navigation -> navigation.toWatch(videoId, false));
  }

  /**
   * True when some playlist owned by StandIn.USER has this exact title and an entry whose element
   * at index 1 equals the video id. Test 208 uses it after creating one playlist and again after
   * saving into another.
   */
  private boolean inPlaylist(String title, String videoId) {
    synchronized (watching.store()) {
      return watching.store().playlists.values().stream().anyMatch(p -> p.title.equals(title)
          && p.owner.equals(StandIn.USER)
          && p.entries.stream().anyMatch(e -> e[1].equals(videoId)));
    }
  }

  @Test
  public void tappedVideoPlaysPausesGoesFullscreenAndReplays() throws Exception {
    Activity watch = watch("nl-cello");
    ShadowMediaPlayer media = watching.playing("nl-cello");
    // Waits for the info panel to show the video's title before any control is pressed.
    await(() -> texts(watch.findViewById(R.id.info_layout))
        .contains("Cello suite in the old library"));

    // Controls are looked up by their drawable, so each lookup reflects the current player state.
    // Each click is followed by a poll, because the shadow player's state changes only after the
    // click has been handled.
    control(watch, R.drawable.player_pause).performClick();
    await(() -> media.getState() == State.PAUSED);
    control(watch, R.drawable.player_play).performClick();
    await(() -> media.getState() == State.STARTED);

    // Fullscreen hides watch_panel. In portrait, back leaves fullscreen and shows the panel again
    // instead of finishing the screen.
    control(watch, R.drawable.player_fullscreen).performClick();
    assertEquals(View.GONE, watch.findViewById(R.id.watch_panel).getVisibility());
    watch.onBackPressed();
    assertEquals(View.VISIBLE, watch.findViewById(R.id.watch_panel).getVisibility());
    assertFalse(watch.isFinishing());

    // Ending playback must bring up the replay control, and replay must start the player again.
    media.invokeCompletionListener();
    await(() -> control(watch, R.drawable.player_replay) != null);
    control(watch, R.drawable.player_replay).performClick();
    await(() -> media.getState() == State.STARTED);
  }

  @Test
  @Config(qualifiers = "land")
  public void sidewaysATapBringsFadedControlsBackAndAnEndedVideoKeepsTheScreen()
      throws Exception {
    Activity watch = watch("nl-cello");
    ShadowMediaPlayer media = watching.playing("nl-cello");
    // In landscape the controls fade, so a tap has to bring them back before they can be used.
    watching.tapFadedControls(watch);
    media.invokeCompletionListener();
    await(() -> control(watch, R.drawable.player_replay) != null);
    // Sideways, an ended video keeps the panel hidden, and back then finishes the activity, unlike
    // the portrait case above.
    assertEquals(View.GONE, watch.findViewById(R.id.watch_panel).getVisibility());
    watch.onBackPressed();
    assertTrue(watch.isFinishing());
  }

  @Test
  public void playlistPlaysEntryAfterEntry() throws Exception {
    // Starts PLsongs at index 0. Each completion must advance to the next entry, in the order
    // rs-guitar, nl-cello, tu-piano.
    watch(navigation -> navigation.toWatchPlaylist(
        Uri.parse(GDataRequests.BASE_URI + "/playlists/PLsongs"), 0, false));
    watching.playing("rs-guitar").invokeCompletionListener();
    watching.playing("nl-cello").invokeCompletionListener();
    watching.playing("tu-piano");
  }

  @Test
  public void artistPlaysTheFirstTrackOfItsTape() throws Exception {
    watch(navigation -> navigation.toWatchArtist("ar-riverside"));
    watching.playing("rs-guitar");
  }

  @Test
  public void captionsShowTheStandInsTextAndTheChosenLanguageIsKept() throws Exception {
    Activity watch = watch("nl-cello");
    watching.playing("nl-cello");
    View player = watch.findViewById(R.id.player);
    // The player view shows the caption text of the running video before the caption control is
    // used.
    await(() -> texts(player).contains("[cello, slow prelude]"));

    control(watch, R.drawable.player_cc).performClick();
    await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    // Choosing German swaps the shown caption and stores "de" under subtitles_language_code in the
    // app preferences.
    pick("German");
    await(() -> texts(player).contains("[Cello, langsames Pr\u00e4ludium]"));
    assertEquals("de",
        standIn.app().getPreferences().getString("subtitles_language_code", null));
  }

  @Test
  public void aSingleAlwaysShownCaptionIsNotCarriedToTheNextPlaylistEntry() throws Exception {
    synchronized (watching.store()) {
      // Removing the German captions under the store's lock leaves nl-cello with only its other
      // caption languages.
      watching.store().captions.get("nl-cello").removeIf(c -> c.lang().equals("de"));
    }
    // Index 1 of PLsongs is nl-cello, the second entry in the order checked by
    // playlistPlaysEntryAfterEntry.
    Activity watch = watch(navigation -> navigation.toWatchPlaylist(
        Uri.parse(GDataRequests.BASE_URI + "/playlists/PLsongs"), 1, false));
    View player = watch.findViewById(R.id.player);
    await(() -> texts(player).contains("[cello, slow prelude]"));
    watching.playing("nl-cello").invokeCompletionListener();
    ShadowMediaPlayer piano = watching.playing("tu-piano");
    // Waiting until the raw position passes 1000 gives the next video time to play, so a
    // carried-over caption would already be showing.
    await(() -> piano.getCurrentPositionRaw() > 1000);
    assertFalse(texts(player).contains("[cello, slow prelude]"));
  }

  @Test
  public void liveEventsShowTheirStartOrPlayWithTheLiveBadge() throws Exception {
    Activity upcoming = watch("nl-upcoming");
    // Formatting with an empty argument leaves only the fixed words of the start message, which
    // contains then finds in the player's text.
    String starts = upcoming.getString(R.string.player_live_starts, "");
    await(() -> texts(upcoming.findViewById(R.id.player)).contains(starts));

    Activity live = watch("nl-live-now");
    watching.playing("nl-live-now");
    await(() -> texts(live.findViewById(R.id.player))
        .contains(live.getString(R.string.player_live_badge)));
  }

  @Test
  public void threeDWarningAndAdultGateComeBeforePlayback() throws Exception {
    watch("nl-3d");
    // The 3D warning appears before anything plays, and nothing has played while it shows.
    await(() -> ShadowDialog.getLatestDialog() != null);
    assertTrue(watching.nonePlayed());
    press(DialogInterface.BUTTON_POSITIVE);
    watching.playing("nl-3d");
    // Accepting the warning lets playback start and records warning_3d as true.
    assertTrue(standIn.app().getPreferences().getBoolean("warning_3d", false));

    // The old dialog is kept so the next wait can tell the adult gate apart from it.
    Dialog warning = ShadowDialog.getLatestDialog();
    watch("rs-fight");
    await(() -> ShadowDialog.getLatestDialog() != warning);
    press(DialogInterface.BUTTON_POSITIVE);
    watching.playing("rs-fight");
  }

  @Test
  public void infoShowsBrandingRelatedAndCommentsAndTheDialogPostsOne() throws Exception {
    Activity watch = watch("nl-aurora");
    watching.playing("nl-aurora");
    // Branding, a comment row and a related row are all waited for in one condition, since they
    // can arrive in any order.
    await(() -> watch.findViewById(R.id.branding_image).getVisibility() == View.VISIBLE
        && rows(watch.findViewById(R.id.comments)).contains("Those colours!")
        && rows(watch.findViewById(R.id.related)).contains("Glacier flyover in 3D"));
    assertTrue(rows(watch.findViewById(R.id.related))
        .contains(watch.getString(R.string.default_playlist_title)));
    watch.findViewById(R.id.to_channel).performClick();
    assertEquals(ChannelActivity.class.getName(),
        shadowOf(watch).getNextStartedActivity().getComponent().getClassName());

    tap(watch.findViewById(R.id.add_comment));
    await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    // The first EditText in the comment dialog's window receives the text before the positive
    // button posts it.
    find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, 0)
        .setText("Saw it from the ferry too.");
    press(DialogInterface.BUTTON_POSITIVE);
    await(() -> watching.holds(watching.store().comments, null, "nl-aurora",
        "Saw it from the ferry too."));
  }

  @Test
  public void actionsChangeWhatTheStandInHolds() throws Exception {
    Activity watch = watch("nl-rockets");
    watching.playing("nl-rockets");
    // The like button is found by its view tag inside the info panel.
    watch.findViewById(R.id.info_layout).findViewWithTag("like_button").performClick();
    await(() -> watching.holds(watching.store().ratings, "like", "nl-rockets", null));

    shadowOf(watch).clickMenuItem(R.id.menu_favorite);
    await(() -> watching.holds(watching.store().favorites, null, "nl-rockets", null));
    // The screen learns of the favorite from the answer, after the stand-in holds it.
    await(() -> {
      // onPrepareOptionsMenu is run again on each poll, so the item's title follows the screen's
      // current favorite state.
      Menu menu = shadowOf(watch).getOptionsMenu();
      watch.onPrepareOptionsMenu(menu);
      return menu.findItem(R.id.menu_favorite).getTitle()
          .equals(watch.getString(R.string.unfavorite));
    });
    // A second click on the same item removes the favorite again.
    shadowOf(watch).clickMenuItem(R.id.menu_favorite);
    await(() -> !watching.holds(watching.store().favorites, null, "nl-rockets", null));

    shadowOf(watch).clickMenuItem(R.id.menu_save_to_playlist);
    await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    // Choosing the create row opens a naming dialog, whose name field receives "Rockets".
    pick(watch.getString(R.string.create_new_playlist));
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("Rockets");
    press(DialogInterface.BUTTON_POSITIVE);
    await(() -> inPlaylist("Rockets", "nl-rockets"));

    // The list is asked for again, so the new playlist is one of its rows.
    Dialog create = ShadowDialog.getLatestDialog();
    shadowOf(watch).clickMenuItem(R.id.menu_save_to_playlist);
    await(() -> ShadowDialog.getLatestDialog() != create);
    assertTrue(listed("Rockets") > 0);
    pick("Songs to learn");
    await(() -> inPlaylist("Songs to learn", "nl-rockets"));
  }

  @Test
  public void signedInThePlusOneButtonShowsAndTogglesTheStandInsCount() throws Exception {
    // The token for the +1 scope is set on the StandIn account first. The screen opens only once
    // the client reports that the user can +1, so the button starts with its count.
    AccountManager.get(standIn.app()).setAuthToken(standIn.account, "Manage your +1's",
        "plusone-testuser");
    await(() -> standIn.app().getPlusOneClient().canUserPlusOne(StandIn.USER));
    Activity watch = watch("nl-aurora");
    View button = watch.findViewById(R.id.plus_one_button);
    // The exact text is compared, trailing newline included. One click must change it from "One
    // +1" to "2 +1s".
    await(() -> texts(button).equals("One +1\n"));

    button.performClick();
    await(() -> texts(button).equals("2 +1s\n"));
    // The button counts the +1 at once; the stand-in holds it once the request has reached it.
    await(() -> {
      synchronized (watching.store()) {
        return watching.store().plusOnes.get("nl-aurora").contains(StandIn.USER);
      }
    });
  }
}
