/*
 * Answers device-capability questions from the screen configuration, the default display's pixel
 * size and the activity manager's large memory class.
 */
package com.google.anqroid.youtube.coreicecream;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.anqroid.youtube.core.PlatformUtil;

/**
 * Utility class for Honeycomb-specific functionality.
 */
public class HoneycombPlatformUtil implements PlatformUtil {

  @Override
  public boolean isTablet(Context context) {
    Configuration config = context.getResources().getConfiguration();
    // smallestScreenWidthDp is the shorter screen side in density-independent pixels, so the
    // result does not change with rotation.
    return (config.smallestScreenWidthDp >= 600);
  }

  @Override
  public boolean screenMayPlay720P(Context context) {
    Configuration config = context.getResources().getConfiguration();
    // A tablet-sized screen qualifies even when its shorter side is under 720 pixels.
    return (screenIs720P(context) || config.smallestScreenWidthDp >= 600);
  }

  public boolean screenIs720P(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(metrics);
    // Uses the shorter side in physical pixels. A 1280x720 display gives 720 and qualifies; a
    // 1024x600 display gives 600 and does not.
    return Math.min(metrics.widthPixels, metrics.heightPixels) >= 720;
  }

  @Override
  public boolean isLargeHeapAvailable(Context context) {
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // The large memory class is given in megabytes.
    return activityManager.getLargeMemoryClass() >= 128;
  }
}
