/*
 * Drives the tablet upload flow inside a dialog instead of a content view. Each start asks the
 * authorizer to sign in; on success the helper is filled from the launching intent and the dialog
 * is shown, while an error or refusal closes the activity. Dismissing the dialog resets the helper
 * and finishes the activity, and a started upload or an upload error finishes it and calls
 * navigation.toMyUploads.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.ui.UploadActivityHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.model.UserAuth;

/**
 * Encapsulates all logic for the Tablet's UploadActivity.
 *
 */
public class UploadController extends YouTubeController implements UploadActivityHelper.Listener,
    UserAuthorizer.Authenticatee {

  private final UserAuthorizer userAuthorizer;
  private UploadActivityHelper uploadHelper;
  private Dialog dialog;

  protected UploadController(YouTubeApplication application, Activity activity,
      Navigation navigation, Bundle launchBundle) {
    super(application, activity, navigation, launchBundle, "yt_upload");

    userAuthorizer = application.getUserAuthorizer();
  }

  @Override
  protected void onCreate(View view, Bundle savedInstanceState) {
    super.onCreate(view, savedInstanceState);
    GDataClient client = application.getGDataClient();

    // The form is inflated with no parent and becomes the dialog's content, so the controller
    // never sets a view of its own.
    final View content = activity.getLayoutInflater().inflate(R.layout.upload_activity, null);
    uploadHelper = new UploadActivityHelper(activity, content, client, this);

    dialog = new Dialog(activity);
    dialog.setContentView(content);
    // Closing the dialog in any way ends the whole activity, since the dialog is this screen's
    // only UI.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
        uploadHelper.reset();
        activity.finish();
      }
    });
    dialog.setTitle(R.string.upload_title);
  }
  
  @Override
  protected int getContentViewId() {
    // no content view for this controller
    return -1;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // The upload helper gets first claim on each dialog id; only when it returns null is the
    // sign-in dialog considered, and any other id yields null.
    Dialog dialog = uploadHelper.onOnCreateDialog(id);
    if (dialog == null) {
      switch (id) {
      case UserAuthorizer.DIALOG_SIGN_IN: // authentication dialog
        dialog = userAuthorizer.onCreateDialog(activity);
        break;
      default:
        dialog = null;
        break;
      }
    }
    return dialog;
  }

  public void onStarted() {
    activity.finish();
    navigation.toMyUploads();
  }

  public void onFileBeingUploadedError() {
    activity.finish();
    navigation.toMyUploads();
  }

  @Override
  protected void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    uploadHelper.onCreateOptionsMenu(menu);
  }

  public void onAuthenticated(UserAuth auth) {
    uploadHelper.init(activity.getIntent(), auth);
    dialog.show();
  }
  
  public void onAuthenticationError(Exception e) {
    L.e("Error authenticating", e);
    activity.finish();
  }

  public void onNotAuthenticated() {
    activity.finish();
  }

  @Override
  protected void onStart() {
    super.onStart();
    userAuthorizer.authenticate(activity, this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    uploadHelper.reset();
    // Dismissing a shown dialog also runs the listener set in onCreate, which resets the helper
    // again and finishes the activity.
    dialog.dismiss();
  }
}
