/*
 * Runs the age gate as a chain of callbacks. init asks the authorizer for an account. The
 * Authenticatee methods then either ask for the video again as that account or show the sign-in
 * dialog. The video callback then refuses the video, asks for confirmation or starts playback. Two
 * pieces of state steer it: signInAsked, which allows only one sign-in prompt per gate, and a
 * boolean preference that, once set, skips confirmation for all later videos.
 */
package com.google.anqroid.youtube.core.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * The gate before an age-restricted video: the user signs in, the video is asked for again as
 * that account, and the user confirms being of age once; then the director starts the video.
 * Declining any step ends the activity. The host shows the dialogs through
 * {@link Director#onCreateDialog}.
 */
public class AdultContentHelper implements UserAuthorizer.Authenticatee,
    DialogInterface.OnCancelListener {

  /**
   * Dialog ids passed to activity.showDialog and matched again in onCreateDialog.
   */
  static final int DIALOG_SIGN_IN = 4;
  static final int DIALOG_CONFIRM = 5;
  static final int DIALOG_REFUSED = 6;

  private static final String CONFIRMED_PREF = "adult_content_confirmed";

  private final Activity activity;
  private final Director director;
  private final SharedPreferences preferences;
  private final UserAuthorizer userAuthorizer;
  private final GDataClient gdataClient;
  private final Callback<GDataRequest, Video> videoCallback;
  /**
   * Set when the user taps sign in; a second not-authenticated answer then ends the activity
   * instead of asking again.
   */
  private boolean signInAsked;

  public AdultContentHelper(Activity activity, Director director, SharedPreferences preferences,
      UserAuthorizer userAuthorizer, GDataClient gdataClient) {
    this.activity = Preconditions.checkNotNull(activity, "activity cannot be null");
    this.director = Preconditions.checkNotNull(director, "director cannot be null");
    this.preferences = Preconditions.checkNotNull(preferences, "preferences cannot be null");
    this.userAuthorizer =
        Preconditions.checkNotNull(userAuthorizer, "userAuthorizer cannot be null");
    this.gdataClient = Preconditions.checkNotNull(gdataClient, "gdataClient cannot be null");
    videoCallback = new ActivityCallback<GDataRequest, Video>(activity,
        new Callback<GDataRequest, Video>() {
          @Override
          public void onResponse(GDataRequest request, Video video) {
            // Checked in this order: an unplayable video is refused even when age was confirmed
            // before, and a stored confirmation skips the confirmation dialog.
            if (video.state != Video.State.PLAYABLE) {
              activity.showDialog(DIALOG_REFUSED);
            } else if (preferences.getBoolean(CONFIRMED_PREF, false)) {
              director.startVideo();
            } else {
              activity.showDialog(DIALOG_CONFIRM);
            }
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            // Any failure to fetch the video is treated as a refusal.
            L.e("age-restricted video refused", exception);
            activity.showDialog(DIALOG_REFUSED);
          }
        });
  }

  /** Starts the gate for the director's current video. */
  public void init() {
    // Reset on each init, so every gate gets one sign-in prompt.
    signInAsked = false;
    userAuthorizer.peek(this);
  }

  @Override
  public void onAuthenticated(UserAuth userAuth) {
    // Asks for the video as the signed-in user, with the director's current video id; the reply
    // arrives in videoCallback.
    gdataClient.requestMyVideo(
        GDataRequests.getMyVideoRequest(director.getCurrentVideoId(), userAuth), videoCallback);
  }

  @Override
  public void onNotAuthenticated() {
    // If the user already tried to sign in and still has no account, the gate gives up and ends
    // the activity.
    if (signInAsked) {
      activity.finish();
    } else {
      activity.showDialog(DIALOG_SIGN_IN);
    }
  }

  @Override
  public void onAuthenticationError(Exception exception) {
    L.e("can't authenticate for an age-restricted video", exception);
    activity.showDialog(DIALOG_REFUSED);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Backing out of any of the three dialogs ends the activity, as their negative or OK buttons
    // do.
    activity.finish();
  }

  public Dialog onCreateDialog(int id) {
    // Parts shared by all three dialogs: the same title and the cancel listener.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setTitle(R.string.adult_content_title)
        .setOnCancelListener(this);
    DialogInterface.OnClickListener finish = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        activity.finish();
      }
    };
    switch (id) {
      case DIALOG_SIGN_IN:
        return builder.setMessage(R.string.adult_content_sign_in)
            .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Set before authenticating, so that if the attempt comes back not authenticated,
                // onNotAuthenticated finishes instead of showing this dialog again.
                signInAsked = true;
                userAuthorizer.authenticate(activity, AdultContentHelper.this);
              }
            })
            .setNegativeButton(android.R.string.cancel, finish).create();
      case DIALOG_CONFIRM:
        return builder.setMessage(R.string.adult_content_confirm)
            .setPositiveButton(R.string.adult_content_confirm_yes,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Stored before starting, so the confirmation is not asked again for later
                    // videos in any activity that uses the same preferences.
                    preferences.edit().putBoolean(CONFIRMED_PREF, true).apply();
                    director.startVideo();
                  }
                })
            .setNegativeButton(android.R.string.cancel, finish).create();
      case DIALOG_REFUSED:
        return builder.setMessage(R.string.adult_content_refused)
            .setPositiveButton(android.R.string.ok, finish).create();
      default:
        return null;
    }
  }
}
