package com.google.anqroid.youtube.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

/**
 * Device services the screens use: the clipboard and the app's home screen widgets.
 */
public class YouTubePlatformUtil {

  /** Asks this app's home screen widgets, if any are placed, to show the new feed. */
  public void refreshWidget(Activity activity) {
    // The broadcast is limited to this package, so only the app's own widget providers receive it.
    activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .setPackage(activity.getPackageName()));
  }

  public void copyToClipboard(Activity activity, String text) {
    ClipboardManager clipboard =
        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    // The text also serves as the clip's label.
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
  }
}
