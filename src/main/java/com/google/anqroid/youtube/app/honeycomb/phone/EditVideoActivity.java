/*
 * Fills an edit form from the video passed in its intent. On Save it reads the form, asks the user
 * authorizer for a signed-in user, and then sends an edit request to the video's edit URI through
 * the requester taken from the app. The server's answer comes back to this activity: success shows
 * a confirmation and closes the screen, while failure logs the error, shows it, and leaves the
 * form open. onClick relies on the authorizer and the requester that onConfiguration stores.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.ui.PrivacySpinner;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;

/**
 * Edits the title, description and privacy of one of the user's uploads. Save sends them after a
 * fresh sign-in check and closes the screen once the server has taken them.
 */
public class EditVideoActivity extends YouTubeActivity
    implements View.OnClickListener, Callback<GDataRequest, Video> {

  private UserAuthorizer userAuthorizer;
  private Requester<GDataRequest, Video> editMetadataRequester;

  private Video video;
  private EditText titleText;
  private EditText descriptionText;
  private PrivacySpinner privacySpinner;

  public static Intent createIntent(Context context, Video video) {
    // onCreate reads the video back as a serializable extra under the same key.
    return new Intent(context, EditVideoActivity.class).putExtra("video", video);
  }

  @Override
  protected void onConfiguration(YouTubeApplication app) {
    userAuthorizer = app.getUserAuthorizer();
    editMetadataRequester = app.getRequesters().getEditMetadataRequester();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_video);
    setActionBarTitle(R.string.edit_video_title);
    video = (Video) getIntent().getSerializableExtra("video");
    titleText = (EditText) findViewById(R.id.title);
    descriptionText = (EditText) findViewById(R.id.description);
    privacySpinner = (PrivacySpinner) findViewById(R.id.privacy);
    // A recreated screen gets the user's edits back from its saved state after this.
    titleText.setText(video.title);
    descriptionText.setText(video.description);
    privacySpinner.setPrivacy(video.privacy);
    findViewById(R.id.save).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    // The text is read and trimmed at the click and captured, so edits made while sign-in is
    // showing don't change what is sent.
    final String title = titleText.getText().toString().trim();
    final String description = descriptionText.getText().toString().trim();
    final Video.Privacy privacy = privacySpinner.getPrivacy();
    userAuthorizer.authenticate(this, new DefaultAuthenticatee(this) {
      @Override
      public void onAuthenticated(UserAuth userAuth) {
        // The callback is wrapped with this activity, so the answer reaches onResponse or onError
        // below.
        editMetadataRequester.request(GDataRequests.getEditMetadataRequest(video.editUri, title,
            description, privacy, userAuth), new ActivityCallback<GDataRequest, Video>(
            EditVideoActivity.this, EditVideoActivity.this));
      }
    });
  }

  @Override
  public void onResponse(GDataRequest request, Video edited) {
    Toast.makeText(this, R.string.edit_video_saved, Toast.LENGTH_LONG).show();
    finish();
  }

  @Override
  public void onError(GDataRequest request, Exception exception) {
    // The screen stays open with the user's text, so Save can be pressed again.
    L.e("Error editing " + video.id, exception);
    ErrorHelper.showToast(this, exception);
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    // Dialog 7 is the sign-in dialog the user authorizer may show.
    return id == UserAuthorizer.DIALOG_SIGN_IN ? userAuthorizer.onCreateDialog(this) : null;
  }
}
