/*
 * Holds one comment as an immutable value built through its Builder; any field left unset stays
 * null.
 */
package com.google.anqroid.youtube.core.model;

import java.util.Date;

/**
 * A comment on a video.
 */
public final class Comment {

  public final String author;
  public final String content;
  public final Date publishedDate;

  /**
   * publishedDate keeps the same Date object that was set on the builder, so later changes to that
   * Date show through the Comment.
   */
  private Comment(Builder builder) {
    author = builder.author;
    content = builder.content;
    publishedDate = builder.publishedDate;
  }

  /** Builds a {@link Comment}. */
  public static final class Builder {
    private String author;
    private String content;
    private Date publishedDate;

    public Builder author(String author) {
      this.author = author;
      return this;
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    public Builder publishedDate(Date publishedDate) {
      this.publishedDate = publishedDate;
      return this;
    }

    /**
     * Each call gives a new Comment from the builder's current values.
     */
    public Comment build() {
      return new Comment(this);
    }
  }
}
