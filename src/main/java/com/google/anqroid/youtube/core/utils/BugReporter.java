package com.google.anqroid.youtube.core.utils;

import android.app.Activity;
import android.app.ApplicationErrorReport;
import android.content.Context;
import android.content.Intent;

/**
 * Sends a bug report through the device's feedback app, the handler of the platform's app error
 * intent, where one is installed.
 */
public final class BugReporter {

  private BugReporter() {
  }

  /**
   * Call launchGoogleFeedback only when this is true; with no handler, startActivity throws
   * ActivityNotFoundException.
   */
  public static boolean isGoogleFeedbackInstalled(Context context) {
    return new Intent(Intent.ACTION_APP_ERROR).resolveActivity(context.getPackageManager())
        != null;
  }

  public static void launchGoogleFeedback(Activity activity) {
    ApplicationErrorReport report = new ApplicationErrorReport();
    report.packageName = activity.getPackageName();
    report.processName = activity.getApplicationInfo().processName;
    report.time = System.currentTimeMillis();
    // TYPE_NONE marks a report the user sends, with no crash or ANR details attached.
    report.type = ApplicationErrorReport.TYPE_NONE;
    activity.startActivity(
        new Intent(Intent.ACTION_APP_ERROR).putExtra(Intent.EXTRA_BUG_REPORT, report));
  }
}
