package com.google.anqroid.youtube.core.utils;

/**
 * The device's wall clock.
 */
public class SystemClock implements Clock {

  @Override
  public long currentMillis() {
    // This is the wall clock, so it jumps when the device's time is changed, and ages measured
    // with it can jump or turn negative.
    return System.currentTimeMillis();
  }
}
