package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A playlist: its header and the link to its videos. Serializable through its {@link Builder}.
 */
public final class Playlist implements Serializable {

  /** Feed of the playlist's videos. */
  public final Uri contentUri;
  /** Link to edit or delete the playlist; null unless it is the signed-in user's. */
  public final Uri editUri;
  public final String title;
  public final String summary;
  public final String author;
  /** Number of videos. */
  public final int size;

  private Playlist(Builder builder) {
    // Only contentUri is required, on deserialization too, since readResolve calls build.
    contentUri = Preconditions.checkNotNull(builder.contentUri, "contentUri may not be null");
    editUri = builder.editUri;
    title = builder.title;
    summary = builder.summary;
    author = builder.author;
    size = builder.size;
  }

  public Builder buildUpon() {
    return new Builder().contentUri(contentUri).editUri(editUri).title(title).summary(summary)
        .author(author).size(size);
  }

  /**
   * The Builder is serialized in place of the Playlist because the Uri fields need custom writing.
   */
  private Object writeReplace() {
    return buildUpon();
  }

  /** Builds a {@link Playlist}; also its serial form, which deserializes to the built Playlist. */
  public static final class Builder implements Serializable {
    /**
     * Uri isn't Serializable, so both Uris are transient and writeObject writes them.
     */
    private transient Uri contentUri;
    private transient Uri editUri;
    private String title;
    private String summary;
    private String author;
    private int size;

    public Builder contentUri(Uri contentUri) {
      this.contentUri = contentUri;
      return this;
    }

    public Builder editUri(Uri editUri) {
      this.editUri = editUri;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder summary(String summary) {
      this.summary = summary;
      return this;
    }

    public Builder author(String author) {
      this.author = author;
      return this;
    }

    public Builder size(int size) {
      this.size = size;
      return this;
    }

    public Playlist build() {
      return new Playlist(this);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      // contentUri first, then editUri; readObject reads them back in this order.
      Uris.write(out, contentUri, editUri);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      contentUri = Uris.read(in);
      editUri = Uris.read(in);
    }

    /**
     * Turns the deserialized Builder back into a Playlist.
     */
    private Object readResolve() {
      return build();
    }
  }
}
