package com.google.anqroid.youtube.core.client;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.model.VastAd;

/**
 * Asks the ad server for the ad to play before a video.
 */
public interface AdsClient {

  /**
   * Delivers the video's ad, or null when there is none; hq asks for the ad's better media.
   */
  void requestAd(String videoId, boolean hq, Callback<String, VastAd> callback);
}
