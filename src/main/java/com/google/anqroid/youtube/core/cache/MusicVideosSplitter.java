package com.google.anqroid.youtube.core.cache;

import com.google.anqroid.youtube.core.async.Optional;
import com.google.anqroid.youtube.core.async.Timestamped;
import com.google.anqroid.youtube.core.model.MusicVideo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the answer to a list of video ids into one entry per id: the music video the answer holds
 * for it, or absent when the answer holds none, so a later single lookup knows the id is no music
 * video.
 */
public class MusicVideosSplitter implements SplittingCache.Splitter<List<String>,
    Timestamped<List<MusicVideo>>, String, Timestamped<Optional<MusicVideo>>> {

  @Override
  public void split(List<String> videoIds, Timestamped<List<MusicVideo>> musicVideos,
      Cache<String, Timestamped<Optional<MusicVideo>>> cache) {
    Map<String, MusicVideo> byId = new HashMap<String, MusicVideo>();
    for (MusicVideo musicVideo : musicVideos.element) {
      // If the answer holds an id twice, the later video wins.
      byId.put(musicVideo.videoId, musicVideo);
    }
    // Every requested id gets an entry, even one the answer lacks. All entries share the answer's
    // timestamp, so they age together.
    for (String videoId : videoIds) {
      MusicVideo musicVideo = byId.get(videoId);
      cache.put(videoId, new Timestamped<Optional<MusicVideo>>(
          musicVideo == null ? Optional.<MusicVideo>absent() : Optional.of(musicVideo),
          musicVideos.timestamp));
    }
  }
}
