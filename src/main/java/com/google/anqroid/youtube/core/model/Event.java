package com.google.anqroid.youtube.core.model;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.Date;

/**
 * An entry of a user's activity feed: who (subject) did what (action) to which video or channel
 * (target), and when.
 */
public final class Event {

  /** What happened. stringId is a format string that takes the subject. */
  public enum Action {
    /**
     * The second argument tells whether the target is a video id rather than a username.
     */
    FRIEND_ADDED(R.string.event_friend_added, false),
    USER_SUBSCRIPTION_ADDED(R.string.event_user_subscription_added, false),
    VIDEO_COMMENTED(R.string.event_video_commented, true),
    VIDEO_FAVORITED(R.string.event_video_favorited, true),
    VIDEO_SHARED(R.string.event_video_shared, true),
    VIDEO_UPLOADED(R.string.event_video_uploaded, true),
    VIDEO_RATED(R.string.event_video_rated, true);

    public final int stringId;
    private final boolean videoTarget;

    Action(int stringId, boolean videoTarget) {
      this.stringId = stringId;
      this.videoTarget = videoTarget;
    }
  }

  public final Action action;
  /** Username of who acted. */
  public final String subject;
  /** A video id when {@link #targetIsVideo()}, else a username. */
  public final String target;
  public final Date when;

  private Event(Builder builder) {
    // Only the action is required, since targetIsVideo and targetIsChannel read it. subject,
    // target and when may be null.
    action = Preconditions.checkNotNull(builder.action, "action may not be null");
    subject = builder.subject;
    target = builder.target;
    when = builder.when;
  }

  public boolean targetIsVideo() {
    return action.videoTarget;
  }

  public boolean targetIsChannel() {
    // Always the opposite of targetIsVideo.
    return !action.videoTarget;
  }

  /** Builds an {@link Event}. */
  public static final class Builder {
    private Action action;
    private String subject;
    private String target;
    private Date when;

    public Builder action(Action action) {
      this.action = action;
      return this;
    }

    public Builder subject(String subject) {
      this.subject = subject;
      return this;
    }

    public Builder target(String target) {
      this.target = target;
      return this;
    }

    public Builder when(Date when) {
      this.when = when;
      return this;
    }

    public Event build() {
      return new Event(this);
    }
  }
}
