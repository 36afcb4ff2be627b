package com.google.anqroid.youtube.core.model;

/**
 * The streams picked for playing a video: a high and a low quality one, either of which may be
 * null.
 */
public final class VideoStreams {

  public final Stream hi;
  public final Stream lo;
  /** True when both streams exist and differ, so switching between them changes something. */
  public final boolean supportsQualityToggle;

  public VideoStreams(Stream hi, Stream lo) {
    this.hi = hi;
    this.lo = lo;
    // Streams with equal uris count as one, so the toggle stays off even when two Stream objects
    // are given.
    this.supportsQualityToggle = hi != null && lo != null && !hi.uri.equals(lo.uri);
  }
}
