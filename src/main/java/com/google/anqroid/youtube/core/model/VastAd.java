/*
 * An immutable bundle of an ad's URIs, assembled through its Builder: each setter stores one URI,
 * and build passes the builder to the private constructor, which copies all nine fields. toString
 * lists all nine by name.
 */
package com.google.anqroid.youtube.core.model;

import android.net.Uri;

/**
 * A video ad from a VAST reply: its media, its click-through page and the tracking URIs pinged at
 * the impression, the click-through, each quarter of playback and when the ad is closed. Any
 * URI may be null.
 */
public final class VastAd {

  /** The ad's media; null for an ad without video. */
  public final Uri streamUri;
  /** Page opened when the ad is clicked. */
  public final Uri clickthroughUri;
  /**
   * The ping URIs follow the ad's life: impression, click-through, the 25%, 50% and 75% marks,
   * completion and closing. Any may be null, so code that pings must skip a null one.
   */
  public final Uri impressionUri;
  public final Uri clickthroughPingUri;
  public final Uri firstQuartilePingUri;
  public final Uri midpointPingUri;
  public final Uri thirdQuartilePingUri;
  public final Uri completePingUri;
  public final Uri closePingUri;

  /**
   * No field is checked, so a builder with nothing set builds an ad whose every URI, streamUri
   * included, is null.
   */
  private VastAd(Builder builder) {
    streamUri = builder.streamUri;
    clickthroughUri = builder.clickthroughUri;
    impressionUri = builder.impressionUri;
    clickthroughPingUri = builder.clickthroughPingUri;
    firstQuartilePingUri = builder.firstQuartilePingUri;
    midpointPingUri = builder.midpointPingUri;
    thirdQuartilePingUri = builder.thirdQuartilePingUri;
    completePingUri = builder.completePingUri;
    closePingUri = builder.closePingUri;
  }

  @Override
  public String toString() {
    // Null URIs print as the word null through string concatenation, so a half-filled ad still
    // prints in full.
    return "VastAd[streamUri=" + streamUri + ", clickthroughUri=" + clickthroughUri
        + ", impressionUri=" + impressionUri + ", clickthroughPingUri=" + clickthroughPingUri
        + ", firstQuartilePingUri=" + firstQuartilePingUri + ", midpointPingUri="
        + midpointPingUri + ", thirdQuartilePingUri=" + thirdQuartilePingUri
        + ", completePingUri=" + completePingUri + ", closePingUri=" + closePingUri + "]";
  }

  /** Builds a {@link VastAd}. */
  public static final class Builder {
    /**
     * Every field starts null and stays so unless its setter is called; setting one twice keeps
     * the last value.
     */
    private Uri streamUri;
    private Uri clickthroughUri;
    private Uri impressionUri;
    private Uri clickthroughPingUri;
    private Uri firstQuartilePingUri;
    private Uri midpointPingUri;
    private Uri thirdQuartilePingUri;
    private Uri completePingUri;
    private Uri closePingUri;

    public Builder streamUri(Uri streamUri) {
      this.streamUri = streamUri;
      return this;
    }

    public Builder clickthroughUri(Uri clickthroughUri) {
      this.clickthroughUri = clickthroughUri;
      return this;
    }

    public Builder impressionUri(Uri impressionUri) {
      this.impressionUri = impressionUri;
      return this;
    }

    public Builder clickthroughPingUri(Uri clickthroughPingUri) {
      this.clickthroughPingUri = clickthroughPingUri;
      return this;
    }

    public Builder firstQuartilePingUri(Uri firstQuartilePingUri) {
      this.firstQuartilePingUri = firstQuartilePingUri;
      return this;
    }

    public Builder midpointPingUri(Uri midpointPingUri) {
      this.midpointPingUri = midpointPingUri;
      return this;
    }

    public Builder thirdQuartilePingUri(Uri thirdQuartilePingUri) {
      this.thirdQuartilePingUri = thirdQuartilePingUri;
      return this;
    }

    public Builder completePingUri(Uri completePingUri) {
      this.completePingUri = completePingUri;
      return this;
    }

    public Builder closePingUri(Uri closePingUri) {
      this.closePingUri = closePingUri;
      return this;
    }

    /**
     * Build does not reset the builder, so calling it again yields another ad with the same URIs.
     */
    public VastAd build() {
      return new VastAd(this);
    }
  }
}
