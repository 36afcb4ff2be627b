/*
 * Wraps android.util.Log so every message of the app goes out under the single tag VideoApp. t()
 * is a tracing helper that logs the class and method of whoever called it.
 */
package com.google.anqroid.youtube.core;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public final class L {

  private static final String TAG = "VideoApp";

  private L() {
  }

  /** Logs the calling method, for tracing. */
  public static void t() {
    // Index 0 of this fresh stack trace is t itself, so index 1 is the method that called t.
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
  }

  public static void v(String message) {
    // String.valueOf turns a null message into the text "null", and it does so only at this
    // verbose level.
    Log.v(TAG, String.valueOf(message));
  }

  public static void d(String message) {
    Log.d(TAG, message);
  }

  public static void d(String message, Throwable throwable) {
    Log.d(TAG, message, throwable);
  }

  public static void i(String message) {
    Log.i(TAG, message);
  }

  public static void w(String message) {
    Log.w(TAG, message);
  }

  public static void w(String message, Throwable throwable) {
    Log.w(TAG, message, throwable);
  }

  public static void e(String message) {
    Log.e(TAG, message);
  }

  public static void e(String message, Throwable throwable) {
    Log.e(TAG, message, throwable);
  }
}
