package com.google.anqroid.youtube.core.client;

/**
 * Where analytics events go.
 */
public interface AnalyticsClient {

  void trackPage(String path);

  void trackEvent(String category, String action, int value);
}
