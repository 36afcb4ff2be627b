package com.google.anqroid.youtube.core.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.model.Video;

import java.util.List;
import java.util.Locale;

/**
 * Hands work to other apps: the browser, the video picker and camera, sharing; and passes a
 * picked or recorded video on to this app's upload screen.
 */
public final class ExternalIntents {

  /**
   * These codes tell the two results apart in onActivityResult; the calling activity must not use
   * them for other requests.
   */
  private static final int REQUEST_PICK_VIDEO = 901;
  private static final int REQUEST_RECORD_VIDEO = 902;

  private ExternalIntents() {
  }

  public static void viewUri(Activity activity, Uri uri) {
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      // When no app can show the URI, the failure is only logged and the user sees nothing.
      L.w("No activity to view " + uri, e);
    }
  }

  /**
   * Returns the feedback page for this version, in the device's language; pageId names the page's
   * string resource.
   */
  public static String getLocalizedFeedbackUrl(Context context, String appVersion, int pageId) {
    // The feedback_url format takes the page name, the language and the version, in that order.
    return context.getString(R.string.feedback_url, context.getString(pageId),
        Locale.getDefault().getLanguage(), appVersion);
  }

  /** Returns the help page on a topic, in the device's language, from a URL format resource. */
  public static String getContextualHelpUrl(Context context, int urlFormatId, String helpContext) {
    // The topic is encoded so that spaces and reserved characters survive inside the URL.
    return context.getString(urlFormatId, Locale.getDefault().getLanguage(),
        Uri.encode(helpContext));
  }

  /** Returns the help page in the device's language, from a URL format resource. */
  public static String getLocalizedHelpUrl(Context context, int urlFormatId) {
    return context.getString(urlFormatId, Locale.getDefault().getLanguage());
  }

  public static boolean isUploadAvailable(Context context) {
    // Upload is offered only when some app can pick a video, since upload starts from the picker.
    return newVideoPickerIntent().resolveActivity(context.getPackageManager()) != null;
  }

  public static void startVideoPickerForUpload(Activity activity) {
    startForResult(activity, newVideoPickerIntent(), REQUEST_PICK_VIDEO);
  }

  public static void startVideoRecordActivity(Activity activity) {
    startForResult(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD_VIDEO);
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode,
      Intent data) {
    // Without an account name the upload screen gets no KEY_ACCOUNT_NAME extra.
    onActivityResult(activity, requestCode, resultCode, data, null);
  }

  /**
   * Sends a picked or recorded video to this app's upload screen, for the given account when one
   * is known. The phone and the tablet screens each have an UploadActivity in their package; the
   * one beside the asking activity gets the video.
   */
  public static void onActivityResult(Activity activity, int requestCode, int resultCode,
      Intent data, String username) {
    // Other requests' results, cancels and results without a content URI are dropped, so an
    // activity may pass every result here.
    if ((requestCode != REQUEST_PICK_VIDEO && requestCode != REQUEST_RECORD_VIDEO)
        || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
      return;
    }
    // The class name follows the asking activity's package, so an activity in a package without an
    // UploadActivity makes startActivity throw ActivityNotFoundException.
    Intent upload = new Intent(Intent.ACTION_SEND)
        .setClassName(activity, activity.getClass().getPackage().getName() + ".UploadActivity")
        .setType("video/*")
        .putExtra(Intent.EXTRA_STREAM, data.getData());
    if (username != null) {
      upload.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
    }
    activity.startActivity(upload);
  }

  /** Returns the user name in a channel link: the segment after "user", else the last one. */
  public static String parseYouTubeChannelUri(Uri uri) {
    List<String> segments = uri.getPathSegments();
    int user = segments.indexOf("user");
    // "user" must have a segment after it: /user/alice/videos gives "alice", /c/alice gives
    // "alice", and an empty path gives null.
    if (user >= 0 && user < segments.size() - 1) {
      return segments.get(user + 1);
    }
    return segments.isEmpty() ? null : segments.get(segments.size() - 1);
  }

  public static void shareVideo(Activity activity, Video video) {
    Intent share = new Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, video.title)
        .putExtra(Intent.EXTRA_TEXT, video.watchUri.toString());
    // A chooser is shown so the user picks the sharing app each time.
    activity.startActivity(Intent.createChooser(share, activity.getText(R.string.share_video)));
  }

  /** Opens the page where a video is reported as inappropriate. */
  public static void flagVideo(Activity activity, Video video) {
    viewUri(activity, Uri.parse(activity.getString(R.string.flag_video_url, video.id)));
  }

  private static Intent newVideoPickerIntent() {
    return new Intent(Intent.ACTION_PICK).setType("video/*");
  }

  private static void startForResult(Activity activity, Intent intent, int requestCode) {
    try {
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      // When no app handles the intent the failure is only logged, and the activity never gets a
      // result for this code.
      L.w("No activity for " + intent, e);
    }
  }
}
