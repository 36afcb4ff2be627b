package com.google.anqroid.youtube.core.player;

import android.content.SharedPreferences;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.client.AdsClient;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.model.VastAd;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Decides whether an ad plays before a video and fetches it. After an ad has been seen, no other
 * ad plays for a while; the time of the last one is kept in the preferences, so the pause
 * outlasts the screen.
 */
public class AdHelper {

  /** How long after an ad no other ad plays. */
  static final long MIN_AD_INTERVAL_MILLIS = 5 * 60 * 1000;

  private static final String LAST_AD_PREF = "last_ad_millis";

  private final Clock clock;
  private final SharedPreferences preferences;
  private final AdsClient adsClient;
  private boolean preferHQ;

  /**
   * The ads' media comes from the ad server's own replies, so the data API client is not needed
   * to play them.
   */
  public AdHelper(Clock clock, SharedPreferences preferences, AdsClient adsClient,
      GDataClient gdataClient) {
    this.clock = Preconditions.checkNotNull(clock, "clock cannot be null");
    this.preferences = Preconditions.checkNotNull(preferences, "preferences cannot be null");
    this.adsClient = Preconditions.checkNotNull(adsClient, "adsClient cannot be null");
  }

  public void setPreferHQ(boolean preferHQ) {
    this.preferHQ = preferHQ;
  }

  /** Answers the video's ad, or null when none is to play; errors count as no ad upstream. */
  public void request(String videoId, Callback<String, VastAd> callback) {
    // With no stored ad time, the default 0 makes the gap the whole clock value, so an ad is asked
    // for. With the 300000 ms interval, a last ad at 1000000 and now 1200000 give a gap of 200000,
    // so no ad plays.
    long sinceLastAd = clock.currentMillis() - preferences.getLong(LAST_AD_PREF, 0);
    // A clock set back before the last ad does not hold ads off.
    if (sinceLastAd >= 0 && sinceLastAd < MIN_AD_INTERVAL_MILLIS) {
      // Answered at once on the caller's thread, without asking the ad server.
      callback.onResponse(videoId, null);
    } else {
      adsClient.requestAd(videoId, preferHQ, callback);
    }
  }

  /** The ad was seen to its end, or its page opened. */
  public void onAdEnded() {
    // apply() updates the stored time in memory at once and writes it to disk later.
    preferences.edit().putLong(LAST_AD_PREF, clock.currentMillis()).apply();
  }
}
