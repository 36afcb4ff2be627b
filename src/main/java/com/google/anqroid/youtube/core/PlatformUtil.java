package com.google.anqroid.youtube.core;

import android.content.Context;

/**
 * What the app needs to know about the device it runs on.
 */
public interface PlatformUtil {

  /** Whether the device gets the tablet screens rather than the phone ones. */
  boolean isTablet(Context context);

  boolean screenMayPlay720P(Context context);

  boolean isLargeHeapAvailable(Context context);
}
