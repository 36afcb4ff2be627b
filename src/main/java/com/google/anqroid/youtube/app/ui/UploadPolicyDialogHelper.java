/*
 * Builds a one-button dialog that lets the user pick an upload policy. It records both the choice
 * and the fact that the dialog was answered in the private youtube shared preferences. The shown
 * flag is read once at construction and set in memory when OK is pressed, so wasShown covers
 * earlier runs and this one. The caller's listener, if any, runs after the preferences are
 * committed.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Describes a dialog for saving the upload policy
 */
public class UploadPolicyDialogHelper {

  private final Context context;

  private final DialogInterface.OnClickListener targetListener;

  private final SharedPreferences prefs;
  private final LayoutInflater inflater;
  private final AlertDialog dialog;

  /**
   * True once the user has confirmed the dialog, now or in an earlier run; merely showing it does
   * not set this.
   */
  private boolean wasShown;
  private final View content;

  public UploadPolicyDialogHelper(Context context, DialogInterface.OnClickListener listener) {
    this.context = Preconditions.checkNotNull(context, "context may not be null");
    this.targetListener = listener;

    prefs = context.getSharedPreferences("youtube",
        Context.MODE_PRIVATE);
    wasShown = prefs.getBoolean("upload_policy_dialog_shown", false);

    inflater = LayoutInflater.from(context);
    content = inflater.inflate(R.layout.upload_policy_dialog, null);
    
    final RadioButton whenOnWifiRadioButton =
        (RadioButton) content.findViewById(R.id.upload_policy_whenOnWifi);

    // Saves the choice before the caller hears of it: a checked wifi radio button stores the wifi
    // policy string, otherwise the always policy. commit writes synchronously first.
    DialogInterface.OnClickListener wrappingListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String policy = UploadPolicyDialogHelper.this.context.getString(
            whenOnWifiRadioButton.isChecked() ? R.string.upload_policy_wifi
            : R.string.upload_policy_always);
        prefs.edit()
          .putString("upload_policy", policy)
          .putBoolean("upload_policy_dialog_shown", true)
          .commit();
        wasShown = true;
        if (targetListener != null) {
          targetListener.onClick(dialog, which);
        }
      }
    };
    // Built once here; getDialog returns this same instance every time.
    dialog = new AlertDialog.Builder(context)
      .setTitle(R.string.upload_policy_warning_dialog_title)
      .setView(content)
      .setPositiveButton(android.R.string.ok, wrappingListener)
      .create();
  }

  public Dialog getDialog() {
    return dialog;
  }

  public boolean wasShown() {
    return wasShown;
  }

}
