package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A playable media stream of a video, with its quality. Serializable through its {@link Builder}.
 */
public final class Stream implements Serializable {

  /** Quality of a stream, from the lowest; UNKNOWN when not known (e.g. an ad). */
  public enum Quality {
    UNKNOWN,
    LOW,
    MEDIUM,
    HD
  }

  public final Uri uri;
  public final Quality quality;

  /**
   * Both fields are required. Builder sets quality to UNKNOWN unless told otherwise, but uri must
   * be set.
   */
  public Stream(Uri uri, Quality quality) {
    this.uri = Preconditions.checkNotNull(uri, "uri may not be null");
    this.quality = Preconditions.checkNotNull(quality, "quality may not be null");
  }

  public Builder buildUpon() {
    return new Builder().uri(uri).quality(quality);
  }

  /**
   * The Builder is serialized in place of the Stream because the Uri needs custom writing.
   */
  private Object writeReplace() {
    return buildUpon();
  }

  @Override
  public String toString() {
    return quality + ":" + uri;
  }

  /** Builds a {@link Stream}; also its serial form, which deserializes to the built Stream. */
  public static final class Builder implements Serializable {
    /**
     * Uri isn't Serializable, so it is transient and writeObject writes it. quality is serialized
     * the usual way.
     */
    private transient Uri uri;
    private Quality quality = Quality.UNKNOWN;

    public Builder uri(Uri uri) {
      this.uri = uri;
      return this;
    }

    public Builder quality(Quality quality) {
      this.quality = quality;
      return this;
    }

    public Stream build() {
      return new Stream(uri, quality);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      Uris.write(out, uri);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      uri = Uris.read(in);
    }

    /**
     * Turns the deserialized Builder back into a Stream. A stream read without a uri fails here.
     */
    private Object readResolve() {
      return build();
    }
  }
}
