package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * One of the signed-in user's subscriptions.
 */
public final class Subscription {

  /** What is subscribed to. */
  public enum Type {
    /** A channel's uploads; the title is the username. */
    CHANNEL,
    /** A user's favorites; the title is the username. */
    FAVORITES,
    /** A playlist; uri is its feed. */
    PLAYLIST,
    /** A search query; the title is the query. */
    QUERY,
    /** A user's activity; the title is the username. */
    USER
  }

  public final Type type;
  public final String title;
  /** The feed subscribed to. */
  public final Uri uri;
  /** Link to delete the subscription. */
  public final Uri editUri;

  private Subscription(Builder builder) {
    // type is the only field checked here; title, uri and editUri may stay null.
    type = Preconditions.checkNotNull(builder.type, "type may not be null");
    title = builder.title;
    uri = builder.uri;
    editUri = builder.editUri;
  }

  /** Whether the title names a user, as it does for CHANNEL, FAVORITES and USER. */
  public boolean isUserRelated() {
    // A new Type whose title is a username has to be added to this test as well.
    return type == Type.CHANNEL || type == Type.FAVORITES || type == Type.USER;
  }

  /** Builds a {@link Subscription}. */
  public static final class Builder {
    private Type type;
    private String title;
    private Uri uri;
    private Uri editUri;

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder uri(Uri uri) {
      this.uri = uri;
      return this;
    }

    public Builder editUri(Uri editUri) {
      this.editUri = editUri;
      return this;
    }

    public Subscription build() {
      // Each call reads the builder's current values, so one builder can build several
      // subscriptions.
      return new Subscription(this);
    }
  }
}
