/*
 * Drives an upload from end to end on an extra-large landscape screen. A signed-in home activity
 * opens on my channel and lists its uploads; the upload menu item starts a picker, and the picked
 * file's Uri comes back as that picker's result. The home activity then starts UploadActivity for
 * the signed-in account. Its dialog form fills in a title, which the test replaces before starting
 * the upload. Once the upload activity finishes, the same uploads list grows by one, with the new
 * title first.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Uploading a picked video on the tablet, from my channel back to its uploads card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletUploadTest {

  @Rule public final StandIn standIn = new StandIn();

  @Test
  public void pickedVideoIsUploadedFromTheDialogAndShowsInMyChannel() throws Exception {
    // Signed in, and the upload policy chosen before.
    standIn.app().getPreferences().edit().putString("user_account", StandIn.USER)
        .putBoolean("terms_accepted", true).putString("upload_policy", "always")
        .putBoolean("upload_policy_dialog_shown", true).commit();
    standIn.serveUploads();
    // The file is written and closed in the app's files dir before it is picked, so Uri.fromFile
    // points at a complete file on disk.
    File file = new File(standIn.app().getFilesDir(), "kite.mp4");
    FileOutputStream out = new FileOutputStream(file);
    out.write(new byte[20000]);
    out.close();

    HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
        HomeActivity.createMyChannelIntent(standIn.app())).setup().get();
    AbsListView uploads = StandIn.list(home, R.id.my_uploads_view);
    // The channel first loads five uploads, so a later count of six shows exactly one new entry.
    StandIn.waitFor(() -> uploads.getCount() == 5);
    assertTrue(shadowOf(home).clickMenuItem(R.id.menu_upload));
    // The picker intent is taken from the activities started for a result, and the result is
    // delivered against that same intent so the home activity's result handling receives it.
    Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
    shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(file)));
    Intent send = shadowOf(home).getNextStartedActivity();
    assertEquals(UploadActivity.class.getName(), send.getComponent().getClassName());
    assertEquals(StandIn.USER, send.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

    // The captured intent starts UploadActivity as the system would; its form is a dialog, reached
    // through ShadowDialog as the latest one shown.
    UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, send).setup().get();
    Dialog form = ShadowDialog.getLatestDialog();
    EditText title = (EditText) form.findViewById(R.id.upload_title);
    // The title is filled in after the form appears, from the file name without its extension; the
    // test waits for it before setting its own.
    StandIn.waitFor(() -> title.getText().toString().equals("kite"));
    title.setText("Kite over the dunes");
    form.findViewById(R.id.upload_start).performClick();
    // The upload activity finishing is the sign that the upload was handed off; the result is then
    // checked on the home screen's list.
    StandIn.waitFor(upload::isFinishing);

    // The wait needs both the count and a non-null first item, because the row count alone does
    // not show that the first item is loaded.
    StandIn.waitFor(() -> uploads.getCount() == 6 && uploads.getItemAtPosition(0) != null);
    assertEquals("Kite over the dunes", ((Video) uploads.getItemAtPosition(0)).title);
  }
}
