/*
 * An immutable snapshot of a user's profile, made only through its Builder: the setters fill the
 * builder's fields one at a time, and build hands the whole builder to the private constructor,
 * which copies each value across.
 */
package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * A user's channel profile: name, avatar and statistics.
 */
public final class UserProfile {

  public final String username;
  /** Avatar image. */
  public final Uri thumbnailUri;
  public final int subscribersCount;
  public final int uploadedCount;
  /** Total views of the user's uploads. */
  public final long uploadViewsCount;
  /** Views of the channel page. */
  public final long channelViewsCount;

  /**
   * Only username is checked, through Preconditions.checkNotNull. Every other field is copied as
   * set, so unset counts stay 0 and an unset avatar stays null.
   */
  private UserProfile(Builder builder) {
    username = Preconditions.checkNotNull(builder.username, "username may not be null");
    thumbnailUri = builder.thumbnailUri;
    subscribersCount = builder.subscribersCount;
    uploadedCount = builder.uploadedCount;
    uploadViewsCount = builder.uploadViewsCount;
    channelViewsCount = builder.channelViewsCount;
  }

  /** Builds a {@link UserProfile}. */
  public static final class Builder {
    /**
     * Fields start at the Java defaults (null or 0), and the built profile keeps those for any
     * setter not called. Build does not clear them, so one builder can build several profiles.
     */
    private String username;
    private Uri thumbnailUri;
    private int subscribersCount;
    private int uploadedCount;
    private long uploadViewsCount;
    private long channelViewsCount;

    public Builder username(String username) {
      this.username = username;
      return this;
    }

    public Builder thumbnailUri(Uri thumbnailUri) {
      this.thumbnailUri = thumbnailUri;
      return this;
    }

    public Builder subscribersCount(int subscribersCount) {
      this.subscribersCount = subscribersCount;
      return this;
    }

    public Builder uploadedCount(int uploadedCount) {
      this.uploadedCount = uploadedCount;
      return this;
    }

    public Builder uploadViewsCount(long uploadViewsCount) {
      this.uploadViewsCount = uploadViewsCount;
      return this;
    }

    public Builder channelViewsCount(long channelViewsCount) {
      this.channelViewsCount = channelViewsCount;
      return this;
    }

    public UserProfile build() {
      return new UserProfile(this);
    }
  }
}
