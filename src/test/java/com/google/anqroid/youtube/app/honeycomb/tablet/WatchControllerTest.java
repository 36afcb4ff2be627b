/*
 * Exercises the tablet watch screen through the Watching helper. Each test opens the screen with a
 * TabletNavigation and waits for a named video to be playing. It then uses the player controls,
 * the comment box or the menu, and checks the result in the media player's source and state, in
 * started intents, on the clipboard, or in the store's comments and ratings. Store changes are
 * made inside blocks synchronized on the store. The last test removes the signed-in account, so
 * its comment and like pass through a sign-in prompt and an account picker before they reach the
 * store.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import static com.google.anqroid.youtube.testing.Watching.await;
import static com.google.anqroid.youtube.testing.Watching.control;
import static com.google.anqroid.youtube.testing.Watching.press;
import static com.google.anqroid.youtube.testing.Watching.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.testing.StandIn;
import com.google.anqroid.youtube.testing.Watching;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The tablet watch screen, opened as the tablet navigation opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class WatchControllerTest {

  @Rule public StandIn standIn = new StandIn();

  /**
   * A fresh Watching for each test, built from that test's StandIn rule.
   */
  private Watching watching;

  @Before
  public void setUp() {
    watching = new Watching(standIn);
  }

  /**
   * Opens the watch screen for one video through TabletNavigation.toWatch and returns the activity
   * that shows it.
   */
  private Activity watch(String videoId) throws Exception {
    return watching.watch(TabletNavigation::new, navigation -> navigation.toWatch(videoId, false));
  }

  @Test
  public void tappedVideoPlaysSwitchesToHqShowsFadedControlsOnATapAndAMissingStreamShowsTheError()
      throws Exception {
    Activity watch = watch("nl-cello");
    watching.playing("nl-cello");
    // The first stream chosen ends in itag=36; the HQ control switches the source to itag=22, and
    // the wait also needs the new source to have started.
    assertTrue(watching.last().getSourceUri().toString().endsWith("&itag=36"));
    control(watch, R.drawable.player_hq).performClick();
    await(() -> watching.last().getSourceUri().toString().endsWith("&itag=22")
        && watching.last().getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED);
    watching.tapFadedControls(watch);

    // The encoded flag is cleared under the store's lock before the video is opened, so the player
    // has no stream for it and shows its no-stream message.
    synchronized (watching.store()) {
      watching.store().videos.get("rs-oldie").encoded = false;
    }
    Activity oldie = watch("rs-oldie");
    String error = oldie.getString(R.string.player_no_stream);
    // The error is searched for among all texts under the player view, and waited for because it
    // only appears after the stream lookup fails.
    await(() -> texts(oldie.findViewById(R.id.player)).contains(error));
  }

  @Test
  public void commentPostsInlineAndTheMenuSharesCopiesAndFlags() throws Exception {
    Activity watch = watch("rs-standup");
    watching.playing("rs-standup");
    EditText comment = (EditText) watch.findViewById(R.id.add_comment);
    comment.setText("The bell!");
    // The first comment is sent with the Enter key and the second with the keyboard's send action;
    // each one is awaited in the store's comments under this video.
    comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    await(() -> watching.holds(watching.store().comments, null, "rs-standup", "The bell!"));
    comment.setText("Again!");
    comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
    await(() -> watching.holds(watching.store().comments, null, "rs-standup", "Again!"));

    // Share starts a chooser whose wrapped intent, under EXTRA_INTENT, carries the watch URL as
    // its text.
    shadowOf(watch).clickMenuItem(R.id.menu_share);
    Intent share = shadowOf(watch).getNextStartedActivity();
    assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
        .getStringExtra(Intent.EXTRA_TEXT).endsWith("watch?v=rs-standup"));
    shadowOf(watch).clickMenuItem(R.id.menu_copy_url);
    ClipboardManager clipboard =
        (ClipboardManager) watch.getSystemService(Context.CLIPBOARD_SERVICE);
    assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
        .endsWith("watch?v=rs-standup"));
    // Flag starts an activity whose data URI names the video.
    shadowOf(watch).clickMenuItem(R.id.menu_flag);
    assertTrue(shadowOf(watch).getNextStartedActivity().getData().toString()
        .endsWith("v=rs-standup"));
  }

  @Test
  public void commentAndLikeBeforeSigningInGoToTheirVideoThoughTheNextOneHasStarted()
      throws Exception {
    // Without an account, the comment and the like both need a sign-in. The test completes that
    // sign-in only after the next playlist entry has started.
    standIn.app().getPreferences().edit().remove("user_account").commit();
    // Index 0 of the songs playlist is rs-guitar, the video that the comment and the like are
    // aimed at.
    Activity watch = watching.watch(TabletNavigation::new, navigation -> navigation
        .toWatchPlaylist(Uri.parse(GDataRequests.BASE_URI + "/playlists/PLsongs"), 0, false));
    ShadowMediaPlayer guitar = watching.playing("rs-guitar");
    EditText comment = (EditText) watch.findViewById(R.id.add_comment);
    // The comment box becomes visible once the video is loaded, even with no one signed in.
    await(() -> comment.getVisibility() == View.VISIBLE);
    comment.setText("Those chords!");
    comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    View like = watch.getWindow().getDecorView().findViewWithTag("like_button");
    like.performClick();
    // Completing the guitar video moves the playlist on to nl-cello before the prompt is answered,
    // so the posts must still be tied to rs-guitar.
    guitar.invokeCompletionListener();
    watching.playing("nl-cello");
    // Accepting the dialog starts the account picker for a result; returning the test account as
    // KEY_ACCOUNT_NAME completes the sign-in.
    press(DialogInterface.BUTTON_POSITIVE);
    shadowOf(watch).receiveResult(shadowOf(watch).getNextStartedActivityForResult().intent,
        Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, StandIn.USER));
    await(() -> watching.holds(watching.store().comments, null, "rs-guitar", "Those chords!"));
    await(() -> watching.holds(watching.store().ratings, "like", "rs-guitar", null));
    // The like button is not left selected, since the screen now shows nl-cello and not the video
    // that was liked.
    assertFalse(like.isSelected());
  }
}
