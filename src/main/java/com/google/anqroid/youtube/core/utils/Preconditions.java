/*
 * Each check either throws or returns quietly, and the reference and string checks hand back their
 * argument, so a caller can check and assign in one step, as in field = checkNotNull(value,
 * message).
 */
package com.google.anqroid.youtube.core.utils;

import android.text.TextUtils;

/**
 * Argument and state checks that throw at the first broken assumption.
 */
public final class Preconditions {

  private Preconditions() {
  }

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }

  /**
   * A null string and a zero-length one both fail here with IllegalArgumentException, not
   * NullPointerException, so callers see one exception type for either.
   */
  public static String checkNotEmpty(String string) {
    if (TextUtils.isEmpty(string)) {
      throw new IllegalArgumentException();
    }
    return string;
  }

  public static String checkNotEmpty(String string, String message) {
    if (TextUtils.isEmpty(string)) {
      throw new IllegalArgumentException(message);
    }
    return string;
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static void checkArgument(boolean expression, String message) {
    if (!expression) {
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Differs from checkArgument only in the exception it throws: IllegalStateException, for an
   * object in the wrong state rather than a bad argument.
   */
  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }
}
