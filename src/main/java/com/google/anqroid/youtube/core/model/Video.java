/*
 * Holds one video's data as an immutable object that is made only by Video.Builder. Writing a
 * Video goes writeReplace, then buildUpon, then the Builder, whose writeObject adds the transient
 * Uri fields as strings through Uris. Reading runs the other way: readObject restores those Uris
 * in the same order and readResolve calls build, so the stream yields a Video again. The
 * constructor checks id, state and privacy, and it wraps copies of the country set and the stream
 * list. A few methods derive flags from the fields.
 */
package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A video entry: metadata, links, playback flags and the streams it can be played from.
 * Serializable (its serial form is its {@link Builder}), so it can travel in a Bundle or an
 * Intent.
 */
public final class Video implements Serializable {

  /** Category term of music videos, which may have an entry in the music service. */
  private static final String MUSIC_TERM = "Music";

  /** Whether the video can be played, and if not, why. */
  public enum State {
    /**
     * Callers must check for PLAYABLE, or for an id of 0, before looking the text up, since 0 is
     * never a valid resource id.
     */
    PLAYABLE(0),
    PROCESSING(R.string.video_state_processing),
    FAILED(R.string.video_state_failed),
    REJECTED(R.string.video_state_rejected),
    DELETED(R.string.video_state_deleted),
    COUNTRY_RESTRICTED(R.string.video_state_country_restricted),
    NOT_AVAILABLE_ON_MOBILE(R.string.video_state_not_available_on_mobile);

    /** Text that explains why the video cannot be played; 0 for PLAYABLE. */
    public final int explanationId;

    State(int explanationId) {
      this.explanationId = explanationId;
    }
  }

  /** Who may find and watch the video. */
  public enum Privacy {
    /**
     * Each value carries the string resource of its display name.
     */
    PUBLIC(R.string.privacy_public),
    UNLISTED(R.string.privacy_unlisted),
    PRIVATE(R.string.privacy_private);

    public final int nameId;

    Privacy(int nameId) {
      this.nameId = nameId;
    }
  }

  public final String id;
  public final String title;
  /** Username of the uploader. */
  public final String owner;
  public final String description;
  public final String categoryTerm;
  public final String categoryLabel;
  public final String tags;
  /** Length in seconds. */
  public final int duration;
  public final int viewCount;
  public final int likesCount;
  public final int dislikesCount;
  public final Date publishedDate;
  public final Uri thumbnailUri;
  public final Uri hqThumbnailUri;
  public final Uri watchUri;
  public final Uri editUri;
  public final Uri commentsUri;
  public final Uri relatedUri;
  /** Set only for the video of a live event. */
  public final Uri liveEventUri;
  /** Null when the video has no captions. */
  public final Uri captionTracksUri;
  public final boolean isHd;
  public final boolean is3d;
  /** A full-length movie, played with the movie controls. */
  private final boolean movie;
  public final boolean adultContent;
  /** Claimed by a content owner, whose playback is then reported to content verification. */
  public final boolean claimed;
  public final boolean showSubtitlesAlways;
  public final boolean showSubtitlesByDefault;
  public final State state;
  public final Privacy privacy;
  /** Country codes where the video carries ads. */
  public final Set<String> monetizedCountries;
  public final List<Stream> streams;

  /**
   * Only id, state and privacy are checked for null. The Builder gives state and privacy defaults,
   * so those two checks fail only when a caller set them to null. The set and the list are copied
   * before they are wrapped, so later changes to the collections handed to the Builder do not
   * reach the Video.
   */
  private Video(Builder builder) {
    id = Preconditions.checkNotNull(builder.id, "id may not be null");
    title = builder.title;
    owner = builder.owner;
    description = builder.description;
    categoryTerm = builder.categoryTerm;
    categoryLabel = builder.categoryLabel;
    tags = builder.tags;
    duration = builder.duration;
    viewCount = builder.viewCount;
    likesCount = builder.likesCount;
    dislikesCount = builder.dislikesCount;
    publishedDate = builder.publishedDate;
    thumbnailUri = builder.thumbnailUri;
    hqThumbnailUri = builder.hqThumbnailUri;
    watchUri = builder.watchUri;
    editUri = builder.editUri;
    commentsUri = builder.commentsUri;
    relatedUri = builder.relatedUri;
    liveEventUri = builder.liveEventUri;
    captionTracksUri = builder.captionTracksUri;
    isHd = builder.isHd;
    is3d = builder.is3d;
    movie = builder.movie;
    adultContent = builder.adultContent;
    claimed = builder.claimed;
    showSubtitlesAlways = builder.showSubtitlesAlways;
    showSubtitlesByDefault = builder.showSubtitlesByDefault;
    state = Preconditions.checkNotNull(builder.state, "state may not be null");
    privacy = Preconditions.checkNotNull(builder.privacy, "privacy may not be null");
    monetizedCountries =
        Collections.unmodifiableSet(new HashSet<String>(builder.monetizedCountries));
    streams = Collections.unmodifiableList(new ArrayList<Stream>(builder.streams));
  }

  /** A live event's video, played through the live event. */
  public boolean isLive() {
    return liveEventUri != null;
  }

  /** Whether the video carries ads in the given country (case-insensitive code). */
  public boolean isMonetized(String country) {
    // Scans the set instead of calling contains so that case is ignored: with monetizedCountries
    // {"US"}, isMonetized("us") is true. A null country matches nothing, since equalsIgnoreCase
    // returns false for null.
    for (String monetized : monetizedCountries) {
      if (monetized.equalsIgnoreCase(country)) {
        return true;
      }
    }
    return false;
  }

  public boolean isMovie() {
    return movie;
  }

  /** Whether the owner could be a partner with channel branding: the video carries ads. */
  public boolean couldHaveBranding() {
    // Any country counts, so a video that carries ads in a single country still answers true.
    return !monetizedCountries.isEmpty();
  }

  /** Whether the music service may know the video: it is in the music category. */
  public boolean couldBeMusicVideo() {
    // An exact, case-sensitive match on the category term; a null categoryTerm gives false.
    return MUSIC_TERM.equals(categoryTerm);
  }

  /**
   * Copies every field into a fresh Builder, so one value can be changed with
   * buildUpon().x(...).build() while this Video stays as it is. The unmodifiable set and list are
   * handed over as they are, and build copies them again. writeReplace depends on this method, so
   * a field added to Video but not added here is lost in serialization.
   */
  public Builder buildUpon() {
    return new Builder()
        .id(id)
        .title(title)
        .owner(owner)
        .description(description)
        .categoryTerm(categoryTerm)
        .categoryLabel(categoryLabel)
        .tags(tags)
        .duration(duration)
        .viewCount(viewCount)
        .likesCount(likesCount)
        .dislikesCount(dislikesCount)
        .publishedDate(publishedDate)
        .thumbnailUri(thumbnailUri)
        .hqThumbnailUri(hqThumbnailUri)
        .watchUri(watchUri)
        .editUri(editUri)
        .commentsUri(commentsUri)
        .relatedUri(relatedUri)
        .liveEventUri(liveEventUri)
        .captionTracksUri(captionTracksUri)
        .isHd(isHd)
        .is3d(is3d)
        .movie(movie)
        .adultContent(adultContent)
        .claimed(claimed)
        .showSubtitlesAlways(showSubtitlesAlways)
        .showSubtitlesByDefault(showSubtitlesByDefault)
        .state(state)
        .privacy(privacy)
        .monetizedCountries(monetizedCountries)
        .streams(streams);
  }

  /**
   * Serialization hook: the stream stores the Builder in place of this Video, because the Uri
   * fields cannot go through default serialization.
   */
  private Object writeReplace() {
    return buildUpon();
  }

  @Override
  public String toString() {
    // Lists only the identifying fields and the streams; the stream list prints through its own
    // toString.
    return "Video[id=" + id + ", title=" + title + ", owner=" + owner + ", state=" + state
        + ", duration=" + duration + ", live=" + isLive() + ", streams=" + streams + "]";
  }

  /**
   * Builds a {@link Video}; state defaults to PLAYABLE and privacy to PUBLIC. It is also the
   * serial form of a Video, and deserializes to the built Video.
   */
  public static final class Builder implements Serializable {
    /**
     * The fields mirror those of Video. Any field left unset takes the Java default (null, 0 or
     * false), except state, privacy and the two collections below.
     */
    private String id;
    private String title;
    private String owner;
    private String description;
    private String categoryTerm;
    private String categoryLabel;
    private String tags;
    private int duration;
    private int viewCount;
    private int likesCount;
    private int dislikesCount;
    private Date publishedDate;
    /**
     * Transient because Uri cannot go through default serialization; writeObject and readObject
     * carry these fields as strings instead.
     */
    private transient Uri thumbnailUri;
    private transient Uri hqThumbnailUri;
    private transient Uri watchUri;
    private transient Uri editUri;
    private transient Uri commentsUri;
    private transient Uri relatedUri;
    private transient Uri liveEventUri;
    private transient Uri captionTracksUri;
    private boolean isHd;
    private boolean is3d;
    private boolean movie;
    private boolean adultContent;
    private boolean claimed;
    private boolean showSubtitlesAlways;
    private boolean showSubtitlesByDefault;
    /**
     * These defaults let a builder without state or privacy still build: a new entry is PLAYABLE
     * and PUBLIC unless it is told otherwise.
     */
    private State state = State.PLAYABLE;
    private Privacy privacy = Privacy.PUBLIC;
    /**
     * Empty by default and never null, since the setters reject null and the Video constructor
     * copies these without a null check.
     */
    private Set<String> monetizedCountries = Collections.emptySet();
    private List<Stream> streams = Collections.emptyList();

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder owner(String owner) {
      this.owner = owner;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder categoryTerm(String categoryTerm) {
      this.categoryTerm = categoryTerm;
      return this;
    }

    public Builder categoryLabel(String categoryLabel) {
      this.categoryLabel = categoryLabel;
      return this;
    }

    public Builder tags(String tags) {
      this.tags = tags;
      return this;
    }

    public Builder duration(int duration) {
      this.duration = duration;
      return this;
    }

    public Builder viewCount(int viewCount) {
      this.viewCount = viewCount;
      return this;
    }

    public Builder likesCount(int likesCount) {
      this.likesCount = likesCount;
      return this;
    }

    public Builder dislikesCount(int dislikesCount) {
      this.dislikesCount = dislikesCount;
      return this;
    }

    public Builder publishedDate(Date publishedDate) {
      this.publishedDate = publishedDate;
      return this;
    }

    public Builder thumbnailUri(Uri thumbnailUri) {
      this.thumbnailUri = thumbnailUri;
      return this;
    }

    public Builder hqThumbnailUri(Uri hqThumbnailUri) {
      this.hqThumbnailUri = hqThumbnailUri;
      return this;
    }

    public Builder watchUri(Uri watchUri) {
      this.watchUri = watchUri;
      return this;
    }

    public Builder editUri(Uri editUri) {
      this.editUri = editUri;
      return this;
    }

    public Builder commentsUri(Uri commentsUri) {
      this.commentsUri = commentsUri;
      return this;
    }

    public Builder relatedUri(Uri relatedUri) {
      this.relatedUri = relatedUri;
      return this;
    }

    public Builder liveEventUri(Uri liveEventUri) {
      this.liveEventUri = liveEventUri;
      return this;
    }

    public Builder captionTracksUri(Uri captionTracksUri) {
      this.captionTracksUri = captionTracksUri;
      return this;
    }

    public Builder isHd(boolean isHd) {
      this.isHd = isHd;
      return this;
    }

    public Builder is3d(boolean is3d) {
      this.is3d = is3d;
      return this;
    }

    public Builder movie(boolean movie) {
      this.movie = movie;
      return this;
    }

    public Builder adultContent(boolean adultContent) {
      this.adultContent = adultContent;
      return this;
    }

    public Builder claimed(boolean claimed) {
      this.claimed = claimed;
      return this;
    }

    public Builder showSubtitlesAlways(boolean showSubtitlesAlways) {
      this.showSubtitlesAlways = showSubtitlesAlways;
      return this;
    }

    public Builder showSubtitlesByDefault(boolean showSubtitlesByDefault) {
      this.showSubtitlesByDefault = showSubtitlesByDefault;
      return this;
    }

    public Builder state(State state) {
      this.state = state;
      return this;
    }

    public Builder privacy(Privacy privacy) {
      this.privacy = privacy;
      return this;
    }

    /**
     * Rejects null through Preconditions.checkNotNull; an empty set means the video carries ads
     * nowhere.
     */
    public Builder monetizedCountries(Set<String> monetizedCountries) {
      this.monetizedCountries = Preconditions.checkNotNull(monetizedCountries);
      return this;
    }

    /**
     * Rejects null. The list is kept by reference until build copies it, so changes made to it
     * before build are seen.
     */
    public Builder streams(List<Stream> streams) {
      this.streams = Preconditions.checkNotNull(streams);
      return this;
    }

    /**
     * Each call builds a new Video from the current values, and the builder stays usable
     * afterwards.
     */
    public Video build() {
      return new Video(this);
    }

    /**
     * Writes the default fields first, then the eight Uris in a fixed order; a null Uri is written
     * as a null string.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      Uris.write(out, thumbnailUri, hqThumbnailUri, watchUri, editUri, commentsUri, relatedUri,
          liveEventUri, captionTracksUri);
    }

    /**
     * Reads back in exactly the order writeObject wrote: the default fields, then the eight Uris.
     * Reordering either list without the other puts each Uri into the wrong field.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      thumbnailUri = Uris.read(in);
      hqThumbnailUri = Uris.read(in);
      watchUri = Uris.read(in);
      editUri = Uris.read(in);
      commentsUri = Uris.read(in);
      relatedUri = Uris.read(in);
      liveEventUri = Uris.read(in);
      captionTracksUri = Uris.read(in);
    }

    /**
     * Swaps the deserialized Builder for a Video, so readers of the stream get a Video and not a
     * Builder. Because it runs build, the constructor's null checks apply to data read from a
     * stream too.
     */
    private Object readResolve() {
      return build();
    }
  }
}
