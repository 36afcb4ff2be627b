/*
 * Uploads a video for a signed-in user, asking the user authorizer to authenticate on every start
 * and initializing UploadActivityHelper with the intent and the user's auth once that succeeds
 * while the activity is still started. Stopping resets the helper, so the next start authenticates
 * and initializes again. Failing or refusing sign-in finishes the activity; when the helper
 * reports that the upload started, or that the file is already being uploaded, the activity
 * finishes and opens the user's uploads.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.ui.UploadActivityHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.model.UserAuth;

/**
 * Uploads a video to YouTube.
 */
public class UploadActivity extends YouTubeActivity
    implements UploadActivityHelper.Listener, UserAuthorizer.Authenticatee {

  /**
   * Dialog id built by the authorizer; all other ids go to the upload helper.
   */
  private static final int DIALOG_SIGN_IN = 7;

  private UploadActivityHelper uploadHelper;
  private UserAuthorizer userAuthorizer;
  /**
   * True between onStart and onStop, so an authentication result that arrives after stopping is
   * ignored.
   */
  private boolean started;

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // Inflated by hand so the same root view can be handed to the upload helper.
    View contentView = LayoutInflater.from(this)
        .inflate(R.layout.upload_layout, null);
    setContentView(contentView);
    setActionBarTitle(R.string.upload_title);

    YouTubeApplication application = (YouTubeApplication) getApplication();
    GDataClient gDataClient = application.getGDataClient();
    userAuthorizer = application.getUserAuthorizer();
    uploadHelper = new UploadActivityHelper(this, contentView, gDataClient, this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    started = true;
    userAuthorizer.authenticate(this, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    started = false;
    // Pairs with the init in onAuthenticated, which runs again after the next start.
    uploadHelper.reset();
  }

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    if (started) {
      uploadHelper.init(getIntent(), userAuth);
    }
  }

  @Override
  public void onAuthenticationError(Exception cause) {
    L.e("Error authenticating", cause);
    finish();
  }

  @Override
  public void onNotAuthenticated() {
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean success = super.onCreateOptionsMenu(menu);
    // The menu is shown if either the superclass or the helper returns true.
    success |= uploadHelper.onCreateOptionsMenu(menu);
    return success;
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    switch (id) {
      case DIALOG_SIGN_IN:
        return userAuthorizer.onCreateDialog(this);
    }
    return uploadHelper.onOnCreateDialog(id);
  }

  @Override
  public void onStarted() {
    // The activity closes and the user's uploads are opened instead.
    finish();
    getNavigation().toMyUploads();
  }

  @Override
  public void onFileBeingUploadedError() {
    finish();
    getNavigation().toMyUploads();
  }

}
