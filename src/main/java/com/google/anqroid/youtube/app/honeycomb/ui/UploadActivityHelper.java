package com.google.anqroid.youtube.app.honeycomb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.PrivacySpinner;
import com.google.anqroid.youtube.app.ui.UploadPolicyDialogHelper;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.transfer.Transfer;
import com.google.anqroid.youtube.core.transfer.TransferService;
import com.google.anqroid.youtube.core.transfer.TransferServiceConnection;
import com.google.anqroid.youtube.core.transfer.UploadService;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.File;

/**
 * The upload form for a picked video (the intent's {@link Intent#EXTRA_STREAM}): title,
 * description and privacy. Uploading asks the data API where the bytes go, then hands the file to
 * {@link UploadService}. The upload policy dialog comes first on the first upload.
 */
public class UploadActivityHelper {

  /** Called on the main thread once the form is done with. */
  public interface Listener {
    /** The file is queued with the upload service. */
    void onStarted();

    /** The file is already known to the upload service. */
    void onFileBeingUploadedError();
  }

  private static final int DIALOG_UPLOAD_POLICY = 28;

  private final Activity activity;
  private final GDataClient gDataClient;
  private final Listener listener;
  private final EditText titleText;
  private final EditText descriptionText;
  private final PrivacySpinner privacySpinner;
  private final UploadPolicyDialogHelper policyDialogHelper;
  private final TransferService.Listener transferListener;

  private UserAuth userAuth;
  private String filePath;
  /**
   * -1 means the duration is unknown, and no duration is sent with the transfer.
   */
  private long durationSeconds = -1;
  private TransferServiceConnection connection;
  /** Set once the service has restored its transfers, so its snapshot is complete. */
  private boolean restored;
  /**
   * True while a destination request is in flight. reset clears it, so a response arriving after
   * reset is dropped.
   */
  private boolean requesting;
  private Uri destination;

  public UploadActivityHelper(Activity activity, View content, GDataClient gDataClient,
      Listener listener) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
    Preconditions.checkNotNull(content, "content may not be null");
    this.gDataClient = Preconditions.checkNotNull(gDataClient, "gDataClient may not be null");
    this.listener = Preconditions.checkNotNull(listener, "listener may not be null");
    titleText = (EditText) content.findViewById(R.id.upload_title);
    descriptionText = (EditText) content.findViewById(R.id.upload_description);
    privacySpinner = (PrivacySpinner) content.findViewById(R.id.upload_privacy);
    // The tablet's form sits in a dialog, out of reach of the action bar, so it has a button.
    View button = content.findViewById(R.id.upload_start);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          upload();
        }
      });
    }
    policyDialogHelper = new UploadPolicyDialogHelper(activity,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            upload();
          }
        });
    transferListener = new TransferService.Listener() {
      @Override
      public void onRestored() {
        restored = true;
        maybeAddTransfer();
      }

      @Override public void onStatusChanged(Transfer transfer) {}
      @Override public void onSize(Transfer transfer) {}
      @Override public void onProgress(Transfer transfer) {}
      @Override public void onRemoved(Transfer transfer) {}
    };
  }

  /**
   * Fills the form for the video the intent carries, and binds the upload service. A video that
   * has no file to read closes the screen.
   */
  public void init(Intent intent, UserAuth userAuth) {
    // Resetting first unbinds any earlier connection, so init can be called again on the same
    // helper.
    reset();
    this.userAuth = Preconditions.checkNotNull(userAuth, "userAuth may not be null");
    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    if (uri != null) {
      readFile(uri);
    }
    // The path stays null with no stream extra, or when the media store gives no cursor or no row.
    if (filePath == null) {
      Toast.makeText(activity, R.string.upload_no_file, Toast.LENGTH_LONG).show();
      activity.finish();
      return;
    }
    String name = new File(filePath).getName();
    // The title is the file name without its last extension: "clip.mp4" gives "clip" and
    // "a.tar.gz" gives "a.tar". A name such as ".hidden", whose only dot comes first, is kept
    // whole.
    int dot = name.lastIndexOf('.');
    titleText.setText(dot > 0 ? name.substring(0, dot) : name);
    titleText.setError(null);
    descriptionText.setText("");
    privacySpinner.setPrivacy(Video.Privacy.PUBLIC);
    connection = TransferServiceConnection.connect(activity, UploadService.class,
        transferListener);
  }

  /** A file: Uri names its file; a content: Uri is looked up in the media store. */
  private void readFile(Uri uri) {
    if ("file".equals(uri.getScheme())) {
      filePath = uri.getPath();
      return;
    }
    Cursor cursor = activity.getContentResolver().query(uri, new String[] {
        MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          filePath = cursor.getString(0);
          // The media store's duration is in milliseconds and is truncated to seconds: 65500 gives
          // 65. A null duration stays unknown.
          durationSeconds = cursor.isNull(1) ? -1 : cursor.getLong(1) / 1000;
        }
      } finally {
        cursor.close();
      }
    }
  }

  /** Forgets the video and unbinds the service; {@link #init} starts afresh. */
  public void reset() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
    userAuth = null;
    filePath = null;
    durationSeconds = -1;
    restored = false;
    requesting = false;
    destination = null;
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, R.id.upload_start, Menu.NONE, R.string.menu_upload)
        .setIcon(android.R.drawable.ic_menu_upload)
        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            upload();
            return true;
          }
        });
    return true;
  }

  /** The helper's dialogs, or null for an id that is not the helper's. */
  public Dialog onOnCreateDialog(int id) {
    return id == DIALOG_UPLOAD_POLICY ? policyDialogHelper.getDialog() : null;
  }

  private void upload() {
    // Taps are ignored while a destination request is in flight, so one tap sends at most one
    // request.
    if (filePath == null || requesting) {
      return;
    }
    // The title is trimmed, so a title of only spaces counts as missing.
    String title = titleText.getText().toString().trim();
    if (title.length() == 0) {
      titleText.setError(activity.getText(R.string.upload_title_missing));
      return;
    }
    if (!policyDialogHelper.wasShown()) {
      // Its OK button saves the policy and comes back here.
      activity.showDialog(DIALOG_UPLOAD_POLICY);
      return;
    }
    // This catches a known upload early. Before the service restores, it finds nothing, and
    // maybeAddTransfer checks again.
    if (isBeingUploaded()) {
      listener.onFileBeingUploadedError();
      return;
    }
    requesting = true;
    GDataRequest request = GDataRequests.getUploadDestinationRequest(title,
        descriptionText.getText().toString(), privacySpinner.getPrivacy(), userAuth);
    gDataClient.requestUploadDestination(request, new ActivityCallback<GDataRequest, Uri>(
        activity, new Callback<GDataRequest, Uri>() {
          @Override
          public void onResponse(GDataRequest request, Uri response) {
            // After reset, requesting is false, so a late destination is ignored.
            if (requesting) {
              destination = response;
              maybeAddTransfer();
            }
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            requesting = false;
            ErrorHelper.showToast(activity, exception);
          }
        }));
  }

  private boolean isBeingUploaded() {
    // Until the service restores, its snapshot may lack transfers, so the file counts as not
    // uploading.
    Transfer transfer = restored ? connection.getBinder().getSnapshot().get(filePath) : null;
    return transfer != null && transfer.isActive();
  }

  /** Queues the file once both the destination and the service's transfers are known. */
  private void maybeAddTransfer() {
    // The destination response and onRestored can arrive in either order; whichever comes second
    // queues the file.
    if (destination == null || !restored) {
      return;
    }
    requesting = false;
    if (isBeingUploaded()) {
      listener.onFileBeingUploadedError();
      return;
    }
    Bundle extras = new Bundle();
    extras.putString("authAccount", userAuth.account);
    if (durationSeconds >= 0) {
      extras.putLong("upload_file_duration", durationSeconds);
    }
    connection.getBinder().addTransfer(filePath, destination.toString(), extras);
    // Cleared so a repeated onRestored cannot queue the file a second time.
    destination = null;
    // My uploads is read afresh from now on: with the transfer until it ends, then with its video.
    gDataClient.evictMyUploads();
    listener.onStarted();
  }
}
