package com.google.anqroid.youtube.app.honeycomb;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.BaseApplication;

/**
 * The settings screen, for phones and tablets: playback quality, the upload network policy and
 * captions. It writes the app's own preferences file, where the player, the transfer service and
 * the caption helper read them.
 */
public class SettingsActivity extends PreferenceActivity {

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This must come before addPreferencesFromResource, so the preferences bind to the app's own
    // file rather than the default one.
    getPreferenceManager().setSharedPreferencesName(BaseApplication.PREFERENCES_NAME);
    addPreferencesFromResource(R.xml.settings);
  }
}
