package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.Date;

/**
 * A live broadcast: its video, its status and when it starts. Events are equal when their
 * selfUri is.
 */
public final class LiveEvent {

  /** Where the broadcast stands. */
  public enum Status {
    /** Not started yet. */
    PENDING,
    /** On the air. */
    ACTIVE,
    /** Over. */
    COMPLETED
  }

  public final Video video;
  /** The event's own entry. */
  public final Uri selfUri;
  /** Scheduled start. */
  public final Date start;
  public final Status status;

  private LiveEvent(Builder builder) {
    // All four fields are required, so build fails when any is unset.
    video = Preconditions.checkNotNull(builder.video, "video may not be null");
    selfUri = Preconditions.checkNotNull(builder.selfUri, "selfUri may not be null");
    start = Preconditions.checkNotNull(builder.start, "start may not be null");
    status = Preconditions.checkNotNull(builder.status, "status may not be null");
  }

  public boolean isLiveNow() {
    return status == Status.ACTIVE;
  }

  public boolean isUpcoming() {
    return status == Status.PENDING;
  }

  /** Whether the event's video can be watched (an upcoming one waits for its start). */
  public boolean isPlayable() {
    // Depends only on the video's state, not on status.
    return video.state == Video.State.PLAYABLE;
  }

  @Override
  public boolean equals(Object o) {
    // Only selfUri counts, so two copies of one event with a different status or start are equal.
    return o instanceof LiveEvent && selfUri.equals(((LiveEvent) o).selfUri);
  }

  @Override
  public int hashCode() {
    // Uses only selfUri, like equals.
    return selfUri.hashCode();
  }

  /** Builds a {@link LiveEvent}. */
  public static final class Builder {
    private Video video;
    private Uri selfUri;
    private Date start;
    private Status status;

    public Builder video(Video video) {
      this.video = video;
      return this;
    }

    public Builder selfUri(Uri selfUri) {
      this.selfUri = selfUri;
      return this;
    }

    public Builder start(Date start) {
      this.start = start;
      return this;
    }

    public Builder status(Status status) {
      this.status = status;
      return this;
    }

    public LiveEvent build() {
      return new LiveEvent(this);
    }
  }
}
