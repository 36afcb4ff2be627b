/*
 * Both lookups below report through callbacks: the tracks are looked up by a string video id,
 * while a subtitle is looked up by a SubtitleTrack object.
 */
package com.google.anqroid.youtube.core.client;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.model.Subtitle;
import com.google.anqroid.youtube.core.model.SubtitleTrack;

import java.util.List;

/**
 * A client interface for subtitle track and subtitle data
 */
public interface SubtitlesClient {
  void requestSubtitleTracks(String videoId, Callback<String, List<SubtitleTrack>> callback);

  void requestSubtitle(SubtitleTrack subtitleTrack, Callback<SubtitleTrack, Subtitle> callback);
}
