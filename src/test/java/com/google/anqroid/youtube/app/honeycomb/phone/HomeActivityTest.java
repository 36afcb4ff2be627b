/*
 * Drives the phone home screen as the launcher opens it, against the StandIn rule's server and
 * application. launch sets up LauncherActivity, takes the intent it started, checks that it
 * targets HomeActivity and builds that activity from it. launchWithTermsAccepted first records
 * acceptance on the application, so no terms dialog covers the screen. The tests cover the terms
 * dialog, the feed and its thumbnails, the categories tab, and signing in from the account tab.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.google.anqroid.youtube.testing.StandIn.list;
import static com.google.anqroid.youtube.testing.StandIn.unwrap;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.honeycomb.LauncherActivity;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The phone home, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  @Rule public StandIn standIn = new StandIn();

  private HomeActivity launch() {
    // LauncherActivity is set up only to capture the intent it starts. HomeActivity is then built
    // from that same intent, so any extras the launcher adds reach it.
    Robolectric.buildActivity(LauncherActivity.class).setup();
    Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
  }

  private HomeActivity launchWithTermsAccepted() {
    // Accepting first keeps the terms dialog away, so the latest dialog that later tests read is
    // their own.
    standIn.app().onTermsAccepted();
    return launch();
  }

  @Test
  public void termsAreAskedUntilAcceptedAndRejectingLeaves() throws Exception {
    HomeActivity home = launch();
    Dialog terms = ShadowDialog.getLatestDialog();
    assertTrue(terms.isShowing());
    ((AlertDialog) terms).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Idling the main looper runs whatever the click posted before the assertions check the
    // result.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(home.isFinishing());
    // Rejecting finishes the screen without recording acceptance, so the next launch asks again.
    assertFalse(standIn.app().areTermsAccepted());

    // The second launch shows the terms again, and this time they are accepted.
    launch();
    ((AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(standIn.app().areTermsAccepted());
  }

  @Test
  public void feedListsTheStandInsVideosWithThumbnails() throws Exception {
    final HomeActivity home = launchWithTermsAccepted();
    // The feed loads asynchronously, so the test polls until the results list holds more than two
    // videos.
    StandIn.waitFor(() -> unwrap(list(home, R.id.results_list)).getCount() > 2);
    final VideoListAdapter feed = (VideoListAdapter) unwrap(list(home, R.id.results_list));
    final Video first = feed.getItem(0);
    // The thumbnail for the first video is polled for separately, because it becomes available
    // only some time after the row itself is listed.
    StandIn.waitFor(() -> feed.getThumbnail(first.thumbnailUri) != null);
  }

  @Test
  public void categoriesTabListsTheCategories() throws Exception {
    final HomeActivity home = launchWithTermsAccepted();
    // Tab 1 holds the categories; the sign-in test below selects tab 2 for the account.
    home.getActionBar().selectTab(home.getActionBar().getTabAt(1));
    final ListView categories = (ListView) home.findViewById(R.id.categories_list);
    StandIn.waitFor(
        () -> categories.getAdapter() != null && categories.getAdapter().getCount() > 3);
    boolean music = false;
    for (int i = 0; i < categories.getAdapter().getCount(); i++) {
      Object item = categories.getAdapter().getItem(i);
      // Items are matched by their text, since only toString is relied on here.
      music |= item != null && "Music".equals(item.toString());
    }
    assertTrue(music);
  }

  @Test
  public void accountTabSignsInThroughTheChooserAndShowsTheProfile() throws Exception {
    final HomeActivity home = launchWithTermsAccepted();
    home.getActionBar().selectTab(home.getActionBar().getTabAt(2));
    // Selecting the account tab while signed out shows a sign-in dialog, and its positive button
    // starts the account chooser for a result.
    AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
    signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
    assertNotNull(chooser);
    // Replying with StandIn.USER as the account name signs that user in, as a real chooser's
    // result would.
    shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, StandIn.USER));
    final TextView title = (TextView) home.findViewById(R.id.title);
    StandIn.waitFor(() -> StandIn.USER.equals(title.getText().toString()));
    TextView uploaded = (TextView) home.findViewById(R.id.uploaded);
    // The uploaded line only has to contain a digit, so the test passes whatever number the server
    // reports.
    assertTrue(uploaded.getText().toString().matches(".*\\d+.*"));
  }
}
