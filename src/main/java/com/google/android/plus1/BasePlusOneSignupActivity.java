package com.google.android.plus1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Provides +1 button sign-up functionality.
 */
public abstract class BasePlusOneSignupActivity extends Activity {
  private static final int DIALOG_SIGNUP = 1;

  /**
   * Construct an {@code Intent} to launch an activity of the given class.
   *
   * @param context package context in which to launch activity
   * @param cls class of activity to launch
   * @param accountName the name of the account to sign up for
   * @param plusOneUri the URI to +1 after sign-up
   * @return Intent with req'd extras added.
   */
  public static final Intent makeIntent(final Context context,
    final Class<? extends BasePlusOneSignupActivity> cls, String accountName, Uri plusOneUri) {
    Preconditions.checkNotNull(accountName, "accountName cannot be null");
    final Intent intent = new Intent(context, cls);
    intent.putExtra("plusOneUsername", accountName);
    if (plusOneUri != null) {
      intent.putExtra("plusOneUri", plusOneUri);
    }
    return intent;
  }

  /**
   * Called when the user clicks the "Sign up" button.
   */
  protected abstract void onSignupClicked();

  /**
   * Text in the "Sign up" button.
   */
  protected CharSequence getSignupButtonText() {
    return getText(android.R.string.ok);
  }

  /**
   * Text in the "Cancel" button.
   */
  protected CharSequence getCancelButtonText() {
    return getText(android.R.string.cancel);
  }

  /**
   * Title of the "Sign up" dialog.
   */
  protected abstract CharSequence getSignupPromptTitle();

  /**
   * Text of the "Sign up" dialog.
   */
  protected abstract CharSequence getSignupPromptText();

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case DIALOG_SIGNUP:
        dialog = new AlertDialog.Builder(this)
        .setTitle(getSignupPromptTitle())
        .setMessage(getSignupPromptText())
        .setPositiveButton(getSignupButtonText(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onSignupClicked();
          }
        })
        .setNegativeButton(getCancelButtonText(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onCancelClicked();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            onCancelClicked();
          }
        })
        .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * The dialog is shown only on a fresh start; after recreation the activity's managed dialog
   * state brings it back, so it would otherwise appear twice.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      showDialog(DIALOG_SIGNUP);
    }
  }

  /**
   * A callback for when the user clicks the "Cancel" button.
   */
  protected void onCancelClicked() {
    finish();
  }

  /**
   * Returns the account name associated with the activity launch intent.
   */
  protected String getAccount() {
    return getIntent().getStringExtra("plusOneUsername");
  }

  /**
   * Returns the uri associated with the activity launch intent.
   */
  protected Uri getPlusOneUri() {
    return getIntent().getParcelableExtra("plusOneUri");
  }
  /**
   * Gets the controller for the account named in the activity launch intent,
   * refreshes its account status and attempts to +1 the uri. If no controller is
   * available or no uri was specified as an extra on the intent, no +1 is made.
   * Errors while setting the +1 are only logged.
   */
  protected final void performFirstPlusOne() {
    if (Log.isLoggable("PlusOneActivity", Log.DEBUG)) {
      Log.d("PlusOneActivity", "Creating first +1");
    }
    PlusOneController c = getPlusOneController(getAccount());
    if (c != null) {
      c.refreshAccountStatus();
      Uri uri = getPlusOneUri();

      if (uri != null) {
        try {
          c.edit().setPlusOne(uri, true);
        } catch (IOException e) {
          if (Log.isLoggable("PlusOneActivity", Log.ERROR)) {
            Log.e("PlusOneActivity", "Error setting +1", e);
          }
        } catch (PlusOneReader.PlusOneException e) {
          if (Log.isLoggable("PlusOneActivity", Log.ERROR)) {
            Log.e("PlusOneActivity", "Error setting +1", e);
          }
        }
      }
    }
  }

  protected abstract PlusOneController getPlusOneController(String username);
}
