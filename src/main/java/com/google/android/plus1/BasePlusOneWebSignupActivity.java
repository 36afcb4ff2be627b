package com.google.android.plus1;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.plus1.util.BrowserAuthenticationHelper;
import com.google.android.plus1.util.WebloginAuthenticationHelper;

/**
 * A signup activity that goes through
 * {@link WebloginAuthenticationHelper} to obtain the link
 * used to start the signup.
 */
public abstract class BasePlusOneWebSignupActivity extends BasePlusOneSignupActivity {
  /**
   * Holds the auth helper across configuration changes, so a sign-in in progress survives
   * rotation.
   */
  private static class NonConfigurationState {
    WebloginAuthenticationHelper browserHelper;
  }

  private NonConfigurationState mNonConfigurationState;
  private class AuthHelperClient implements BrowserAuthenticationHelper.Client {

    public Activity getActivity() {
      return BasePlusOneWebSignupActivity.this;
    }

    /**
     * Clears the retained state once the helper finishes; signup starts only when a URI came back,
     * otherwise the progress dialog goes and the activity finishes.
     */
    public void finished(Uri signupResultUri, Exception exception) {
      mNonConfigurationState = null;

      if (signupResultUri != null) {
        startSignup(signupResultUri);
      } else {
        dismissProgressDialog();
        finish();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A helper carried over from the previous instance is given a client bound to this activity,
    // since the old one pointed at the destroyed activity.
    mNonConfigurationState = (NonConfigurationState) getLastNonConfigurationInstance();
    if (mNonConfigurationState != null) {
      mNonConfigurationState.browserHelper.setClient(new AuthHelperClient());
    }
  }

  @Override
  protected void onSignupClicked() {
    showProgressDialog();
    getNonConfigurationInstance().browserHelper =
        new WebloginAuthenticationHelper(new AuthHelperClient(), getAccount(), getTokenType());
  }

  protected void showProgressDialog() {
    showDialog(DIALOG_PROGRESS);
  }

  private static final int DIALOG_PROGRESS = 2;

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case DIALOG_PROGRESS:
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getProgressText());
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            onCancelClicked();
          }
        });
        dialog = progress;
        break;
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * Dismissing a dialog that was never shown throws IllegalArgumentException, which is ignored
   * here.
   */
  protected void dismissProgressDialog() {
    try {
      dismissDialog(DIALOG_PROGRESS);
    } catch (IllegalArgumentException e) {
      // Dialog was not previously shown.
    }
  }

  private NonConfigurationState getNonConfigurationInstance() {
    if (mNonConfigurationState == null) {
      mNonConfigurationState = new NonConfigurationState();
    }
    return mNonConfigurationState;
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return mNonConfigurationState;
  }

  /**
   * The first +1 is made only when the result URI's state parameter is "confirmed"; the activity
   * finishes in every case.
   */
  protected final void processSignupResultUriAndFinish(Uri signupResultUri) {
    if (signupResultUri != null) {
      if ("confirmed".equals(signupResultUri.getQueryParameter("state"))) {
        performFirstPlusOne();
      }
    }
    finish();
  }

  /**
   * Text of the dialog showing that signup is in progress.
   */
  protected abstract CharSequence getProgressText();

  /**
   * Starts the signup with the URI obtained from the authentication helper.
   */
  protected abstract void startSignup(Uri signupResultUri);

  /**
   * Returns the token type that will be used with {@link WebloginAuthenticationHelper}.
   */
  protected abstract String getTokenType();
}
