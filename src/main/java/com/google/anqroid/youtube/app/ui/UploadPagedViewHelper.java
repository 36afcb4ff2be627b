/*
 * Shows a user's uploaded videos and merges uploads still in the upload service into the same
 * list. Each time a page of entries or an empty result arrives, the helper peeks at the user's
 * auth. onAuthenticated records the account and connects once to UploadService. Its listener
 * callbacks then add, update, swap or remove transfer rows in the adapter. Transfer rows are added
 * only when they match the signed-in account, and a completed upload is swapped for the Video the
 * service returned. reset drops the service connection so the next authentication reconnects.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.adapter.UploadListAdapter;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.transfer.Transfer;
import com.google.anqroid.youtube.core.transfer.TransferService;
import com.google.anqroid.youtube.core.transfer.TransferServiceConnection;
import com.google.anqroid.youtube.core.transfer.UploadService;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Paged Video feed helper that adds upload progress support to make it a little easier
 * to use with PagedView.
 */
public class UploadPagedViewHelper extends VideoPagedViewHelper
    implements UserAuthorizer.Authenticatee, TransferService.Listener {

  private final UserAuthorizer userAuthorizer;
  private final UploadListAdapter uploadListAdapter;

  /**
   * Set only through the Authenticatee callbacks that peek leads to; read by maybeAddOrUpdate to
   * filter transfers.
   */
  private UserAuth userAuth;
  /**
   * Non-null from onAuthenticated until reset; each service call checks it first.
   */
  private TransferServiceConnection uploaderConnection;

  public UploadPagedViewHelper(Activity activity, UserAuthorizer userAuthorizer,
      Navigation navigation, PagedView pagedView, UploadListAdapter uploadListAdapter,
      Requester<GDataRequest, Page<Video>> feedRequester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient,
      Analytics analytics, Analytics.VideoCategory videoCategory) {
    super(activity, navigation, pagedView, uploadListAdapter, feedRequester, thumbnailRequester,
        musicClient, true, true, analytics, videoCategory);
    // The adapter is kept a second time with its upload-specific type so transfer rows can be
    // managed.
    this.uploadListAdapter = Preconditions.checkNotNull(uploadListAdapter,
        "adapter may not be null");
    this.userAuthorizer = Preconditions.checkNotNull(userAuthorizer, "userAuthorizer may not be " +
        "null");
  }

  /**
   * Returns null for a null video, so items without a Video yield no thumbnail URI.
   */
  @Override
  protected Uri extractThumbnailUri(Video video) {
    return video == null ? null : video.thumbnailUri;
  }

  /**
   * After the base class handles the entries, peek re-checks auth; success leads to
   * onAuthenticated and the service connection.
   */
  @Override
  protected void onEntries(GDataRequest request, List<Video> entries) {
    super.onEntries(request, entries);
    userAuthorizer.peek(this);
  }

  /**
   * Peeks on an empty feed too, so a user with no videos still gets the service connection and its
   * transfer rows.
   */
  @Override
  protected void onNoEntries() {
    super.onNoEntries();
    userAuthorizer.peek(this);
  }

  /**
   * Disconnecting and clearing the field lets the next onAuthenticated open a fresh connection.
   */
  @Override
  public void reset() {
    super.reset();
    if (uploaderConnection != null) {
      uploaderConnection.disconnect();
      uploaderConnection = null;
    }
  }

  /**
   * Asks the service to remove the transfer by its file path; without a connection this does
   * nothing.
   */
  public void removeTransfer(Transfer transfer) {
    if (uploaderConnection != null) {
      uploaderConnection.getBinder().removeTransfer(transfer.filePath);
    }
  }

  /**
   * Items with no Video are not passed on, so clicks on them do nothing.
   */
  @Override
  protected void onVideoClick(View view, Video video, int position) {
    if (video != null) {
      super.onVideoClick(view, video, position);
    }
  }

  /**
   * Progress for inactive transfers is ignored.
   */
  @Override
  public void onProgress(Transfer transfer) {
    if (transfer.isActive()) {
      uploadListAdapter.addOrUpdateTransfer(transfer);
    }
  }

  /**
   * Any removal whose status is not COMPLETED shows the upload error toast.
   */
  @Override
  public void onRemoved(Transfer transfer) {
    uploadListAdapter.removeTransfer(transfer);
    if (transfer.status != Transfer.Status.COMPLETED) {
      Toast.makeText(activity, R.string.upload_error_uploading, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Every transfer in the service's snapshot goes through the same account filter as live updates.
   */
  @Override
  public void onRestored() {
    if (uploaderConnection != null) {
      Map<String, Transfer> snapshot = uploaderConnection.getBinder().getSnapshot();
      for (Transfer transfer : snapshot.values()) {
        maybeAddOrUpdate(transfer);
      }
    }
  }

  @Override
  public void onSize(Transfer transfer) {
    maybeAddOrUpdate(transfer);
  }

  /**
   * A completed transfer with a Video in its output extras becomes a normal video row and gets its
   * thumbnail fetched, and one without is dropped. Other statuses update the row if it belongs to
   * the current account.
   */
  @Override
  public void onStatusChanged(Transfer transfer) {
    if (transfer.status == Transfer.Status.COMPLETED) {
      Video video = (Video) transfer.outputExtras.getSerializable("video");
      if (video != null) {
        video = adjustPublishedDateAndDuration(video, transfer);
        uploadListAdapter.swapTransfer(transfer, video);
        requestThumbnail(video.thumbnailUri);
      } else {
        uploadListAdapter.removeTransfer(transfer);
      }
    } else {
      maybeAddOrUpdate(transfer);
    }
  }

  /**
   * The duration comes from the upload_file_duration input extra when present, else from the
   * video, narrowed from long to int. The published date is five seconds before now, and a new
   * Video is built from the original.
   */
  private Video adjustPublishedDateAndDuration(Video video, Transfer transfer) {
    int duration = (int) transfer.inputExtras.getLong("upload_file_duration",
        video.duration);
    Date published = new Date(System.currentTimeMillis() - 5000);
    return video.buildUpon().duration(duration).publishedDate(published).build();
  }

  private void maybeAddOrUpdate(Transfer transfer) {
    // Only transfers for the signed-in account are listed, so none while userAuth is null, as it
    // is after an auth error or sign-out.
    if (transfer.status != Transfer.Status.COMPLETED) {
      String account = transfer.inputExtras.getString("authAccount");
      if (userAuth != null && userAuth.account.equals(account)) {
        uploadListAdapter.addOrUpdateTransfer(transfer);
      }
    }
  }

  /**
   * Connects only once; later authentications just replace the stored account.
   */
  @Override
  public void onAuthenticated(UserAuth auth) {
    userAuth = auth;
    if (uploaderConnection == null) {
      uploaderConnection = TransferServiceConnection.connect(activity,
          UploadService.class, this);
    }
  }

  /**
   * Clearing the account stops new transfers being added, but leaves the connection and existing
   * rows in place.
   */
  @Override
  public void onAuthenticationError(Exception e) {
    userAuth = null;
  }

  @Override
  public void onNotAuthenticated() {
    userAuth = null;
  }

}
