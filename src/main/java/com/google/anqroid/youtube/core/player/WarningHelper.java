/*
 * Shows a confirmation dialog and reports the user's answer to a listener, skipping the dialog
 * once acceptance is stored under the given preference key.
 */
package com.google.anqroid.youtube.core.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * A helper class for displaying a warning {@link AlertDialog} to the user, and
 * conditionally notifying a {@link Listener} depending on whether a preference
 * has been set denoting that the warning has already been acknowledged in the
 * past.
 */
public final class WarningHelper {

  public interface Listener {

    public void onWarningAccepted(WarningHelper warningHelper);
    public void onWarningDeclined(WarningHelper warningHelper);

  }

  /**
   * Read once at construction and set on accept, so an acceptance stored by another instance is
   * seen only by a helper built afterwards.
   */
  private boolean warningShown;
  private final Listener listener;
  private final AlertDialog dialog;

  public WarningHelper(Context context, final Listener listener, final String pref,
      String message) {
    Preconditions.checkNotNull(context, "context may not be null");
    Preconditions.checkNotNull(message, "message may not be null");
    Preconditions.checkNotNull(pref, "pref may not be null");

    // The flag lives in a fixed private preferences file, not the context's default preferences.
    final SharedPreferences prefs = context.getSharedPreferences("youtube", Context.MODE_PRIVATE);
    this.listener = Preconditions.checkNotNull(listener, "listener may not be null");
    warningShown = prefs.getBoolean(pref, false);

    dialog = new AlertDialog.Builder(context)
        .setTitle(android.R.string.dialog_alert_title)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Only acceptance is stored; declining saves nothing, so the dialog appears again on
            // the next maybeShowWarning.
            prefs.edit().putBoolean(pref, true).commit();
            warningShown = true;
            listener.onWarningAccepted(WarningHelper.this);
          }
        })
        .setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            listener.onWarningDeclined(WarningHelper.this);
          }
        }).create();
  }

  public void maybeShowWarning() {
    // Once accepted, the listener hears accept at once with no dialog; otherwise the one dialog
    // built in the constructor is shown, on every call.
    if (warningShown) {
      listener.onWarningAccepted(this);
    } else {
      dialog.show();
    }
  }
}
