/*
 * Drives uploads on the phone, from a picked or shared file through the upload form to the
 * my-uploads list, using the StandIn rule's server and its transfer service. The @Before signs in,
 * accepts the terms and keeps the TransferBinder that serveUploads returns. queue adds a transfer
 * straight to that binder with the user's account in the extras. getSnapshot, keyed by file path,
 * shows each transfer's state. The tests cover a full upload and a re-upload, a transfer that
 * fails before starting, and a file that is already queued.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.google.anqroid.youtube.testing.StandIn.items;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.PrivacySpinner;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.transfer.Transfer;
import com.google.anqroid.youtube.core.transfer.TransferService;
import com.google.anqroid.youtube.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.Store;

/** Uploading a picked video on the phone, and uploads in progress in my uploads. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUploadTest {

  @Rule public StandIn standIn = new StandIn();

  private TransferService.TransferBinder uploads;

  @Before
  public void signInAndServeUploads() {
    standIn.app().getPreferences().edit().putString("user_account", StandIn.USER)
        .putBoolean("terms_accepted", true).commit();
    uploads = standIn.serveUploads();
  }

  private static <A extends Activity> A start(Class<A> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Queues the user's upload of the file, as the upload form does. */
  private void queue(String path) {
    Bundle extras = new Bundle();
    extras.putString("authAccount", StandIn.USER);
    // The transfer carries the account under "authAccount", the same key the first test finds on
    // the form's own transfer.
    uploads.addTransfer(path, "http://uploads.video.example/upload/u1", extras);
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  @Test
  public void pickedVideoIsUploadedFromTheFormAndShowsInMyUploads() throws Exception {
    File file = new File(standIn.app().getFilesDir(), "VID_0042.mp4");
    FileOutputStream out = new FileOutputStream(file);
    // Writes 20000 zero bytes so that the file exists and has a length.
    out.write(new byte[20000]);
    out.close();
    // The gallery's row for the picked video.
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
      @Override public boolean onCreate() {
        return true;
      }
      @Override public Cursor query(Uri uri, String[] projection, String selection,
          String[] args, String order) {
        // The cursor takes whatever projection the caller asks for and fills its first two
        // columns. So the caller must ask for the path before the duration: 61000 here becomes the
        // 61 asserted under upload_file_duration.
        MatrixCursor row = new MatrixCursor(projection);
        // Every query returns this one row, whatever Uri or selection is asked for.
        row.addRow(new Object[] {file.getPath(), 61000L});
        return row;
      }
      @Override public String getType(Uri uri) {
        return "video/mp4";
      }
      @Override public Uri insert(Uri uri, ContentValues values) {
        return null;
      }
      @Override public int delete(Uri uri, String selection, String[] args) {
        return 0;
      }
      @Override public int update(Uri uri, ContentValues values, String s, String[] args) {
        return 0;
      }
    });
    MyUploadsActivity myUploads =
        start(MyUploadsActivity.class, MyUploadsActivity.createIntent(standIn.app()));
    // Five uploads exist at the start, so the new one makes six.
    items(myUploads, R.id.paged_view, 5);
    assertTrue(shadowOf(myUploads).clickMenuItem(R.id.main_menu_upload));
    // The upload item starts a picker for a result. The reply names item 42, whose row comes from
    // the provider above.
    Intent pick = shadowOf(myUploads).getNextStartedActivityForResult().intent;
    shadowOf(myUploads).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/video/media/42")));

    UploadActivity form =
        start(UploadActivity.class, shadowOf(myUploads).getNextStartedActivity());
    EditText title = (EditText) form.findViewById(R.id.upload_title);
    // The title defaults to the file name without its extension: VID_0042 from VID_0042.mp4,
    // filled in once the gallery row has been read.
    StandIn.waitFor(() -> text(title).equals("VID_0042"));
    title.setText("Harbour at night");
    ((EditText) form.findViewById(R.id.upload_description)).setText("Boats coming in");
    ((PrivacySpinner) form.findViewById(R.id.upload_privacy)).setPrivacy(Video.Privacy.UNLISTED);
    // Idling delivers the field and spinner changes before the upload starts.
    shadowOf(Looper.getMainLooper()).idle();
    // performIdentifierAction runs upload_start as if it had been chosen from the menu.
    assertTrue(shadowOf(form).getOptionsMenu().performIdentifierAction(R.id.upload_start, 0));
    // The first upload asks where uploads may run.
    AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
    ((RadioButton) policy.findViewById(R.id.upload_policy_always)).setChecked(true);
    // Accepting stores "always" as the policy, and the form then finishes.
    policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    StandIn.waitFor(form::isFinishing);
    assertEquals("always", standIn.app().getPreferences().getString("upload_policy", null));
    // The snapshot is keyed by the path that the gallery row gave.
    Bundle extras = uploads.getSnapshot().get(file.getPath()).inputExtras;
    assertEquals(StandIn.USER, extras.getString("authAccount"));
    // 61000 from the row divided by 1000 gives 61.
    assertEquals(61, extras.getLong("upload_file_duration"));

    Intent next = shadowOf(form).getNextStartedActivity();
    assertEquals(MyUploadsActivity.class.getName(), next.getComponent().getClassName());
    // Six rows now; item 0 is polled until it is non-null before it is read.
    ListAdapter shown = items(start(MyUploadsActivity.class, next), R.id.paged_view, 6);
    StandIn.waitFor(() -> shown.getItem(0) != null);
    Video video = (Video) shown.getItem(0);
    assertEquals("Harbour at night", video.title);
    // The store holds the description and privacy, which the list does not show.
    Store.Video stored = standIn.server.getStore().videos.get(video.id);
    assertEquals("Boats coming in", stored.description);
    assertEquals("unlisted", stored.privacy);

    // Shared again with a new title, the uploaded file is uploaded again.
    UploadActivity again = start(UploadActivity.class, new Intent(Intent.ACTION_SEND)
        .setClass(standIn.app(), UploadActivity.class)
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
    // The shared file Uri gives the same default title as the pick did.
    EditText retitled = (EditText) again.findViewById(R.id.upload_title);
    StandIn.waitFor(() -> text(retitled).equals("VID_0042"));
    retitled.setText("Harbour at dawn");
    // The policy chosen above is kept, so the start goes through with no policy dialog.
    assertTrue(shadowOf(again).getOptionsMenu().performIdentifierAction(R.id.upload_start, 0));
    StandIn.waitFor(again::isFinishing);
    // Seven rows: the same file is uploaded as a second video.
    ListAdapter relisted = items(start(MyUploadsActivity.class,
        shadowOf(again).getNextStartedActivity()), R.id.paged_view, 7);
    StandIn.waitFor(() -> relisted.getItem(0) != null);
    Video second = (Video) relisted.getItem(0);
    assertEquals("Harbour at dawn", standIn.server.getStore().videos.get(second.id).title);
  }

  @Test
  public void failedUploadShowsAsFailedUntilRemoved() throws Exception {
    // The policy is committed before anything is queued, and idling runs whatever the change
    // posts.
    standIn.app().getPreferences().edit().putString("upload_policy", "always").commit();
    shadowOf(Looper.getMainLooper()).idle();
    // The picked file went away before its upload began.
    String gone = new File(standIn.app().getFilesDir(), "gone.mp4").getPath();
    queue(gone);
    // The snapshot is polled until the transfer for that path reports FAILED.
    StandIn.waitFor(() -> uploads.getSnapshot().get(gone).status == Transfer.Status.FAILED);

    MyUploadsActivity myUploads =
        start(MyUploadsActivity.class, MyUploadsActivity.createIntent(standIn.app()));
    // The failed transfer adds a sixth row, at index 0.
    ListAdapter shown = items(myUploads, R.id.paged_view, 6);
    View row = shown.getView(0, null, (ViewGroup) myUploads.findViewById(R.id.paged_view));
    assertEquals("Upload failed", text(row.findViewById(R.id.transfer_status)));

    row.findViewById(R.id.more).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog menu = ShadowDialog.getLatestDialog();
    ((ListView) menu.findViewById(R.id.menu_items_list)).performItemClick(null, 0, 0);
    // Menu item 0 on the failed row removes the transfer, leaving five rows and no snapshot entry
    // for the path.
    items(myUploads, R.id.paged_view, 5);
    assertNull(uploads.getSnapshot().get(gone));
    // The latest toast must be the upload error message.
    assertEquals(myUploads.getString(R.string.upload_error_uploading),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void fileAlreadyQueuedIsNotQueuedAgain() throws Exception {
    // Marking the policy dialog as already shown lets the start go through without it.
    standIn.app().getPreferences().edit().putBoolean("upload_policy_dialog_shown", true).commit();
    File file = new File(standIn.app().getFilesDir(), "twice.mp4");
    // The path is queued directly and the file is never written, yet the form still takes the
    // title "twice" from the name.
    queue(file.getPath());
    UploadActivity form = start(UploadActivity.class, new Intent(Intent.ACTION_SEND)
        .setClass(standIn.app(), UploadActivity.class)
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
    StandIn.waitFor(() -> text(form.findViewById(R.id.upload_title)).equals("twice"));
    // Starting an upload for a path already in the queue still finishes the form and moves to my
    // uploads.
    assertTrue(shadowOf(form).getOptionsMenu().performIdentifierAction(R.id.upload_start, 0));
    StandIn.waitFor(form::isFinishing);
    assertEquals(MyUploadsActivity.class.getName(),
        shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    // The store's uploads stay empty, so nothing was sent for the second attempt.
    assertTrue(standIn.server.getStore().uploads.isEmpty());
  }
}
