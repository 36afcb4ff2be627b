package com.google.anqroid.youtube.core.model;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.Serializable;

/**
 * A caption track of a video, in one language. Tracks are cache keys: equal when language, label
 * and video match. {@link #toString()} gives the label, for pickers.
 */
public final class SubtitleTrack implements Serializable {

  /** Empty for the "no subtitles" choice. */
  public final String languageCode;
  /** Name of the language, shown to the user. */
  public final String label;
  /** May be null until the track is tied to a video. */
  public final String videoId;

  public SubtitleTrack(String languageCode, String label, String videoId) {
    this.languageCode = Preconditions.checkNotNull(languageCode, "languageCode may not be null");
    this.label = Preconditions.checkNotNull(label, "label may not be null");
    this.videoId = videoId;
  }

  /** The given track, tied to the given video. */
  public SubtitleTrack(SubtitleTrack track, String videoId) {
    // Only language and label come from track. Its own videoId is replaced, even by null.
    this(track.languageCode, track.label, videoId);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SubtitleTrack)) {
      return false;
    }
    SubtitleTrack other = (SubtitleTrack) o;
    // languageCode and label are checked non-null in the constructor, so only videoId needs a
    // null-aware compare.
    return languageCode.equals(other.languageCode) && label.equals(other.label)
        && (videoId == null ? other.videoId == null : videoId.equals(other.videoId));
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, with a null videoId as 0, so equal tracks
    // hash alike.
    return (languageCode.hashCode() * 31 + label.hashCode()) * 31
        + (videoId == null ? 0 : videoId.hashCode());
  }

  @Override
  public String toString() {
    return label;
  }
}
