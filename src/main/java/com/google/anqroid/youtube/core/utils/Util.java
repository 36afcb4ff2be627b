package com.google.anqroid.youtube.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers about the device, the network, text and request URIs.
 */
public final class Util {

  /** How long something counts as recent: one week. */
  private static final long RECENT_MILLIS = 7L * 24 * 60 * 60 * 1000;

  private Util() {
  }

  public static boolean isLargeScreen(Context context) {
    int size = context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    // The check is true for large and for xlarge screens.
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /** The country of the mobile network, else of the device's locale, in upper case. */
  public static String getSystemCountryCode(Context context) {
    TelephonyManager telephony =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // The network country is lower case, such as "us", and empty without a mobile network; the
    // locale's country may be empty too, which gives "".
    String country = telephony != null ? telephony.getNetworkCountryIso() : null;
    if (TextUtils.isEmpty(country)) {
      country = Locale.getDefault().getCountry();
    }
    return toUpperInvariant(country);
  }

  /** Deletes the oldest files with the suffix in the directory until they total at most maxSize. */
  public static void shrinkDirSize(String dir, final String suffix, long maxSize) {
    File[] files = new File(dir).listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File directory, String name) {
        return name.endsWith(suffix);
      }
    });
    // listFiles returns null when the directory is missing or is not a directory.
    if (files == null) {
      return;
    }
    long total = 0;
    for (File file : files) {
      total += file.length();
    }
    // Files are sorted oldest first by modification time, so the oldest go first.
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
      }
    });
    // Worked example: files of 5, 3 and 4 MB, oldest first, with maxSize 6 MB. The total 12 drops
    // to 7 once the 5 MB file goes, then to 4 once the 3 MB file goes, and the loop stops.
    for (int i = 0; i < files.length && total > maxSize; i++) {
      total -= files[i].length();
      files[i].delete();
    }
  }

  public static boolean isLowEndDevice(Context context) {
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    return activityManager.isLowRamDevice();
  }

  /** A device with little memory per app is probably a low-end one. */
  public static boolean probablyLowEndDevice(Context context) {
    // getMemoryClass is the heap limit per app in megabytes; a limit under 32 counts as low-end.
    return isLowEndDevice(context) || ((ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() < 32;
  }

  /**
   * Returns the video id in a request URI that names one video: the segment after "videos" or
   * "uploads" (a video entry, its ratings or an own upload), or null.
   */
  public static String videoIdFromRequestUri(Uri uri) {
    List<String> segments = uri.getPathSegments();
    // The loop stops one before the end, so a trailing "videos" with no id after it gives null
    // instead of reading past the list. The first match wins: /feeds/api/videos/abc/ratings gives
    // "abc".
    for (int i = 0; i < segments.size() - 1; i++) {
      String segment = segments.get(i);
      if (segment.equals("videos") || segment.equals("uploads")) {
        return segments.get(i + 1);
      }
    }
    return null;
  }

  public static String toUpperInvariant(String string) {
    // A fixed locale keeps results the same on every device; under a Turkish locale, "i" would
    // become a dotted capital.
    return string.toUpperCase(Locale.US);
  }

  public static String toLowerInvariant(String string) {
    return string.toLowerCase(Locale.US);
  }

  /** Formats a duration as m:ss, or h:mm:ss from one hour on. */
  public static String secondsToString(int seconds) {
    // Worked examples: 3725 gives 1:02:05 and 65 gives 1:05.
    int hours = seconds / 3600;
    int minutes = seconds / 60 % 60;
    return hours > 0
        ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
        : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
  }

  /** Whether the date lies within the last week. */
  public static boolean isRecent(Date date) {
    // A null date is not recent; a future date is, since the difference is negative.
    return date != null && System.currentTimeMillis() - date.getTime() < RECENT_MILLIS;
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    return info != null && info.isConnected();
  }

  /** Whether the active network is a fast one: anything but a mobile connection. */
  public static boolean isFastNetwork(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    // Only TYPE_MOBILE counts as slow; Wi-Fi, Ethernet and any other type count as fast.
    return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_MOBILE;
  }

  private static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The result is null when no network is active, which both callers handle.
    return connectivity.getActiveNetworkInfo();
  }

  /** Channels of the music label brand, whose owner name ends with "VEVO". */
  public static boolean isVevoChannel(String owner) {
    // The test ignores case, so both "ArtistVEVO" and "artistvevo" match.
    return owner != null && toUpperInvariant(owner).endsWith("VEVO");
  }

  public static int getAppVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // The code is 0 when the package lookup fails.
      return 0;
    }
  }
}
