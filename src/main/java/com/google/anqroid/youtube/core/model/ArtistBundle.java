package com.google.anqroid.youtube.core.model;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the music service knows of an artist: who it is, the artist's own tracks (artist tape), a
 * mix of tracks from similar artists (mix tape) and related artists.
 */
public final class ArtistBundle implements Serializable {

  /** The artist the bundle is about. */
  public static final class Artist implements Serializable {
    public final String id;
    public final String name;
    /** May be null or empty. */
    public final String biography;

    public Artist(String id, String name, String biography) {
      // Only the id is required; name and biography may be null.
      this.id = Preconditions.checkNotNull(id, "id may not be null");
      this.name = name;
      this.biography = biography;
    }
  }

  /** An artist related to the bundle's one. */
  public static final class Related implements Serializable {
    public final String id;
    public final String name;

    public Related(String id, String name) {
      // As with Artist, only the id is required.
      this.id = Preconditions.checkNotNull(id, "id may not be null");
      this.name = name;
    }
  }

  public final Artist artist;
  public final List<MusicVideo> artistTape;
  public final List<MusicVideo> mixTape;
  public final List<Related> relatedArtists;

  /**
   * The three lists are copied and wrapped, so later changes to the caller's lists don't show here
   * and the bundle's lists can't be changed. A null list throws NullPointerException.
   */
  public ArtistBundle(Artist artist, List<MusicVideo> artistTape, List<MusicVideo> mixTape,
      List<Related> relatedArtists) {
    this.artist = Preconditions.checkNotNull(artist, "artist may not be null");
    this.artistTape = Collections.unmodifiableList(new ArrayList<MusicVideo>(artistTape));
    this.mixTape = Collections.unmodifiableList(new ArrayList<MusicVideo>(mixTape));
    this.relatedArtists = Collections.unmodifiableList(new ArrayList<Related>(relatedArtists));
  }
}
