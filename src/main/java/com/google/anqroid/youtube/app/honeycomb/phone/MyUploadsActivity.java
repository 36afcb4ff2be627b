/*
 * Shows the signed-in user's uploads, including transfers, in a paged list whose rows have menus
 * to edit a video's details, delete a video or remove a transfer. onResume sets the started flag
 * and asks UserAuthorizer to authenticate. onAuthenticated loads the uploads request only while
 * started, and onStop empties the list again. Deleting is a chain of steps: onItemSelected stores
 * the video and shows confirmation dialog 13. The yes button calls deleteSelectedVideo, which
 * authenticates again, sends the delete request and drops the row from the adapter on success.
 * selectedVideo is saved to the instance state so the chain survives the screen being recreated.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.UploadListAdapter;
import com.google.anqroid.youtube.app.ui.ContextualMenu;
import com.google.anqroid.youtube.app.ui.UploadPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.transfer.Transfer;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.core.ui.PagedView;

public class MyUploadsActivity extends YouTubeActivity
    implements ContextualMenu.OnItemSelectedListener<Video>, UserAuthorizer.Authenticatee {

  private Requester<GDataRequest, Page<Video>> uploadsRequester;
  private Requester<GDataRequest, Void> deleteUploadRequester;
  private Requester<Uri, Bitmap> thumbnailRequester;
  private MusicClient musicClient;
  private UploadListAdapter uploadsAdapter;
  private UserAuthorizer userAuthorizer;
  /**
   * True only between onResume and onPause, so an authentication result that arrives while the
   * screen is paused neither loads the list nor shows a toast.
   */
  private boolean started;

  /**
   * Set on every menu selection and read when a delete is confirmed, so deletion acts on the video
   * the confirmation was asked for.
   */
  private Video selectedVideo;
  /**
   * Index returned by addItem for the delete entry, compared with the position handed to
   * onItemSelected.
   */
  private int deleteUploadButtonPosition;
  private int editMetadataButtonPosition;
  private ContextualMenu<Video> videoContextualMenu;
  private ContextualMenu<Transfer> transferContextualMenu;
  private UploadPagedViewHelper uploadsHelper;

  /**
   * With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is reused and the activities
   * above it are closed, rather than a second copy being stacked.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, MyUploadsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  /**
   * onCreate passes these requesters and the client to UploadPagedViewHelper, so they must be set
   * before onCreate runs.
   */
  @Override
  protected void onConfiguration(YouTubeApplication app) {
    userAuthorizer = app.getUserAuthorizer();

    Requesters requesters = app.getRequesters();
    uploadsRequester = requesters.getMyUploadsRequester();
    deleteUploadRequester = requesters.getDeleteUploadRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    deleteUploadRequester = requesters.getDeleteUploadRequester();
    musicClient = app.getMusicClient();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.queue_page);
    setActionBarTitle(R.string.menu_my_uploads);
    // A screen recreated with the delete dialog open deletes the video chosen before.
    if (savedInstanceState != null) {
      selectedVideo = (Video) savedInstanceState.getSerializable("selected_video");
    }

    // The id 17 is the dialog id that onOnCreateDialog maps back to this menu.
    videoContextualMenu = new ContextualMenu<Video>(this, 17);
    videoContextualMenu.setOnItemSelectedListener(this);
    // The edit entry is added first, so it takes the lower position; these two returned positions
    // are what onItemSelected tells apart.
    editMetadataButtonPosition = videoContextualMenu.addItem(
        R.string.edit_upload_metadata, R.drawable.ic_edit);
    deleteUploadButtonPosition = videoContextualMenu.addItem(
        R.string.delete_without_confirmation, R.drawable.ic_delete);

    // The id 24 is the dialog id that onOnCreateDialog maps back to this transfer menu.
    transferContextualMenu = new ContextualMenu<Transfer>(this, 24);
    transferContextualMenu.addItem(R.string.remove_transfer, R.drawable.ic_delete);
    transferContextualMenu.setOnItemSelectedListener(
        new ContextualMenu.OnItemSelectedListener<Transfer>() {
      // Any entry picked here removes the transfer, since this menu has only one item, so the
      // listener always reports the selection as handled.
      public boolean onItemSelected(int position, Transfer transfer) {
        uploadsHelper.removeTransfer(transfer);
        return true;
      }
    });

    uploadsAdapter = UploadListAdapter.create(this, videoContextualMenu, transferContextualMenu);

    uploadsHelper = new UploadPagedViewHelper(this, userAuthorizer, getNavigation(),
        (PagedView) findViewById(R.id.paged_view), uploadsAdapter, uploadsRequester,
        thumbnailRequester, musicClient, getAnalytics(), Analytics.VideoCategory.Uploads);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.activity_phone_upload_list, menu);
    return true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // This stores null when nothing was selected, and onCreate then restores null.
    outState.putSerializable("selected_video", selectedVideo);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The list is emptied while the screen is not visible; the next onAuthenticated after onResume
    // fills it again.
    uploadsHelper.initEmpty();
  }

  @Override
  protected void onResume() {
    super.onResume();
    started = true;
    // The activity is both the host and the Authenticatee, so the outcome comes back through
    // onAuthenticated, onNotAuthenticated or onAuthenticationError.
    userAuthorizer.authenticate(this, this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    started = false;
  }

  public void onAuthenticated(UserAuth auth) {
    // Authentication can finish after onPause; the check skips loading the list in that case.
    if (started) {
      uploadsHelper.init(GDataRequests.getMyUploadsRequest(auth));
    }
  }

  public void onNotAuthenticated() {
    // Without a signed-in user there are no uploads to show, so the screen closes.
    finish();
  }

  public void onAuthenticationError(Exception e) {
    // The error toast appears only while the screen is resumed, but the screen closes in either
    // case.
    if (started) {
      ErrorHelper.showToast(this, e);
    }
    finish();
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case UserAuthorizer.DIALOG_SIGN_IN:
        dialog = userAuthorizer.onCreateDialog(this);
        break;
      case 17:
        dialog = videoContextualMenu.onCreateDialog();
        break;
      // Both buttons share one listener, and only BUTTON_POSITIVE deletes; the no button just lets
      // the dialog close.
      case 13:
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              deleteSelectedVideo();
            }
          }
        };
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.delete_confirmation_title)
            .setMessage(R.string.delete_confirmation_message)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, listener)
            .create();
        break;
      case 24:
        dialog = transferContextualMenu.onCreateDialog();
        break;
      default:
        dialog = null;
    }
    return dialog;
  }

  private void deleteSelectedVideo() {
    // The value is copied now because both the authentication callback and the response callback
    // run later.
    final Video video = selectedVideo;
    Callback<GDataRequest, Void> deleteUploadCallback =
        new ActivityCallback<GDataRequest, Void>(this,
            new Callback<GDataRequest, Void>() {
              public void onResponse(GDataRequest request, Void response) {
                // Removes the video the delete was confirmed for, whatever is selected now.
                uploadsAdapter.remove(video);
                Toast.makeText(MyUploadsActivity.this, R.string.upload_removed, Toast.LENGTH_LONG)
                    .show();
              }

              public void onError(GDataRequest request, Exception exception) {
                ErrorHelper.showToast(MyUploadsActivity.this, exception);
              }
            });

    // Only onAuthenticated is overridden, so the delete is sent only after a successful sign-in;
    // DefaultAuthenticatee handles the other outcomes.
    userAuthorizer.authenticate(this,
        new DefaultAuthenticatee(this) {
          @Override
          public void onAuthenticated(UserAuth auth) {
            // The video's editUri names the entry that the delete request targets.
            GDataRequest request = GDataRequests.getDeleteUploadRequest(video.editUri, auth);
            deleteUploadRequester.request(request, deleteUploadCallback);
          }
        });
  }

  /**
   * Example: with edit at position 0 and delete at 1, picking position 1 shows the confirmation
   * dialog, and any other unknown position returns false.
   */
  public boolean onItemSelected(int position, Video video) {
    boolean handled = true;
    selectedVideo = video;
    if (position == deleteUploadButtonPosition) {
      getAnalytics().trackEvent("DeleteUpload");
      // Deleting waits for the confirmation dialog's yes button instead of sending the request
      // right away.
      showDialog(13);
    } else if (position == editMetadataButtonPosition) {
      getAnalytics().trackEvent("EditMetadata");
      getNavigation().toEditVideo(selectedVideo);
    } else {
      handled = false;
    }
    return handled;
  }
}
