package com.google.anqroid.youtube.core.utils;

/**
 * Tells the time, so that code that ages things can be given another clock.
 */
public interface Clock {

  /** Returns the current time in milliseconds since the epoch. */
  long currentMillis();
}
