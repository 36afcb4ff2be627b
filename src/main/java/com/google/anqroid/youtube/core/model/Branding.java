package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A channel's branding: a banner with the page it links to, and a featured playlist. Every field
 * may be null. Serializable through its {@link Builder}.
 */
public final class Branding implements Serializable {

  public final Uri bannerUri;
  public final Uri bannerTargetUri;
  public final String featuredPlaylistId;

  private Branding(Builder builder) {
    bannerUri = builder.bannerUri;
    bannerTargetUri = builder.bannerTargetUri;
    featuredPlaylistId = builder.featuredPlaylistId;
  }

  public Builder buildUpon() {
    return new Builder().bannerUri(bannerUri).bannerTargetUri(bannerTargetUri)
        .featuredPlaylistId(featuredPlaylistId);
  }

  /**
   * The Builder is serialized in place of the Branding because the Uri fields need custom writing.
   */
  private Object writeReplace() {
    return buildUpon();
  }

  /** Builds a {@link Branding}; also its serial form, which deserializes to the built Branding. */
  public static final class Builder implements Serializable {
    /**
     * Uri isn't Serializable, so both Uris are transient and writeObject writes them.
     */
    private transient Uri bannerUri;
    private transient Uri bannerTargetUri;
    private String featuredPlaylistId;

    public Builder bannerUri(Uri bannerUri) {
      this.bannerUri = bannerUri;
      return this;
    }

    public Builder bannerTargetUri(Uri bannerTargetUri) {
      this.bannerTargetUri = bannerTargetUri;
      return this;
    }

    public Builder featuredPlaylistId(String featuredPlaylistId) {
      this.featuredPlaylistId = featuredPlaylistId;
      return this;
    }

    public Branding build() {
      return new Branding(this);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      // Banner first, then its target; readObject reads them back in this order. Either may be
      // null.
      Uris.write(out, bannerUri, bannerTargetUri);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      bannerUri = Uris.read(in);
      bannerTargetUri = Uris.read(in);
    }

    /**
     * Turns the deserialized Builder back into a Branding.
     */
    private Object readResolve() {
      return build();
    }
  }
}
