/*
 * Checks that the settings screen writes to the same SharedPreferences that the application object
 * hands out. Tapping the default_hq row turns that boolean from false to true. Choosing index 1 of
 * the upload_policy list stores "always".
 */
package com.google.anqroid.youtube.app.honeycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.google.anqroid.youtube.app.YouTubeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, writing where the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  @SuppressWarnings("deprecation")
  @Test
  public void choicesGoToThePreferencesTheAppReads() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    SharedPreferences preferences =
        ((YouTubeApplication) RuntimeEnvironment.getApplication()).getPreferences();
    // The default false confirms that nothing is stored before the tap.
    assertFalse(preferences.getBoolean("default_hq", false));

    ListView list = settings.getListView();
    Preference hq = settings.findPreference("default_hq");
    // The row's position depends on how the screen lays out its preferences, so the list is
    // scanned for the item identical to the preference. Clicking that position toggles it as a tap
    // would.
    for (int i = 0; i < list.getCount(); i++) {
      if (list.getItemAtPosition(i) == hq) {
        list.performItemClick(null, i, i);
      }
    }
    assertTrue(preferences.getBoolean("default_hq", false));

    ((ListPreference) settings.findPreference("upload_policy")).setValueIndex(1);
    // The stored string is the list's entry value at index 1, here "always".
    assertEquals("always", preferences.getString("upload_policy", null));
  }
}
