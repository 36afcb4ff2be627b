/*
 * Satisfies AnalyticsClient with methods that ignore every page and event they receive.
 */
package com.google.anqroid.youtube.core.client;

public class DummyAnalyticsClient implements AnalyticsClient {

  @Override
  public void trackPage(String path) {
    // Do nothing.
  }

  @Override
  public void trackEvent(String category, String action, int value) {
    // Do nothing.
  }
}
