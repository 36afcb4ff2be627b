package com.google.anqroid.youtube.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.anqroid.youtube.core.async.UserAuthorizer;

/**
 * The application as the core parts see it: its analytics, its preferences (the "youtube" file
 * every part shares) and its user authorizer.
 */
public abstract class BaseApplication extends Application {

  /**
   * Every part reads and writes this one file, so all keys share one namespace.
   */
  public static final String PREFERENCES_NAME = "youtube";

  public abstract Analytics getAnalytics();

  public abstract UserAuthorizer getUserAuthorizer();

  public SharedPreferences getPreferences() {
    // Private mode: only this app can read the file.
    return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }
}
