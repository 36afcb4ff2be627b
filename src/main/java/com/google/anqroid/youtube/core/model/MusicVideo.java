/*
 * Holds one music-service track as an immutable, serializable value. It is filled field by field
 * through its Builder and checked once, in the constructor, when build() is called.
 */
package com.google.anqroid.youtube.core.model;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.Serializable;

/**
 * A video known to the music service as a track of an artist.
 */
public final class MusicVideo implements Serializable {

  public final String videoId;
  public final String artistId;
  public final String artistName;
  public final String trackId;
  public final String trackName;
  /** Length in seconds. */
  public final int duration;

  /**
   * videoId, artistId and trackId must be set before build(), or Preconditions.checkNotNull
   * rejects them with the given message. artistName and trackName may stay null.
   */
  private MusicVideo(Builder builder) {
    videoId = Preconditions.checkNotNull(builder.videoId, "videoId may not be null");
    artistId = Preconditions.checkNotNull(builder.artistId, "artistId may not be null");
    artistName = builder.artistName;
    trackId = Preconditions.checkNotNull(builder.trackId, "trackId may not be null");
    trackName = builder.trackName;
    duration = builder.duration;
  }

  /** Builds a {@link MusicVideo}. */
  public static final class Builder {
    private String videoId;
    private String artistId;
    private String artistName;
    private String trackId;
    private String trackName;
    /**
     * Stays 0 when duration() is never called.
     */
    private int duration;

    public Builder videoId(String videoId) {
      this.videoId = videoId;
      return this;
    }

    public Builder artistId(String artistId) {
      this.artistId = artistId;
      return this;
    }

    public Builder artistName(String artistName) {
      this.artistName = artistName;
      return this;
    }

    public Builder trackId(String trackId) {
      this.trackId = trackId;
      return this;
    }

    public Builder trackName(String trackName) {
      this.trackName = trackName;
      return this;
    }

    public Builder duration(int duration) {
      this.duration = duration;
      return this;
    }

    /**
     * The builder can be reused: each call reads its current values into a new MusicVideo. The
     * Builder itself is not Serializable.
     */
    public MusicVideo build() {
      return new MusicVideo(this);
    }
  }
}
