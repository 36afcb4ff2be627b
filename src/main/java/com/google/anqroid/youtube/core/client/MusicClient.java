/*
 * Declares three music lookups answered through callbacks: one video by id wrapped in Optional, a
 * list of videos for a list of ids, and an artist bundle by id.
 */
package com.google.anqroid.youtube.core.client;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.Optional;
import com.google.anqroid.youtube.core.model.ArtistBundle;
import com.google.anqroid.youtube.core.model.MusicVideo;

import java.util.List;

public interface MusicClient {
  void requestMusicVideo(String id, Callback<String, Optional<MusicVideo>> callback);

  void requestMusicVideos(List<String> ids, Callback<List<String>, List<MusicVideo>> callback);

  void requestArtistBundle(String id,
      Callback<String, ArtistBundle> callback);
}
