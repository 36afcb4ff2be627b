/*
 * Parses a MobileGetMusicVideoDataResponse from the stream and maps its entries to MusicVideo
 * models through toMusicVideos. ArtistBundleResponseConverter also uses toMusicVideos for its
 * track lists.
 */
package com.google.anqroid.youtube.core.converter.masf;

import com.google.anqroid.youtube.core.converter.ResponseConverter;
import com.google.anqroid.youtube.core.model.MusicVideo;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the music videos the service knows among those asked for; it leaves out the others.
 */
public class MusicVideosResponseConverter
    implements ResponseConverter<InputStream, List<MusicVideo>> {

  @Override
  public List<MusicVideo> convertResponse(InputStream in) throws IOException {
    return toMusicVideos(MobileGetMusicVideoDataResponse.parseFrom(in).getMusicVideoList());
  }

  /**
   * Returns a new mutable list in the input's order, or an empty list for empty input. The
   * encrypted id becomes videoId. Protobuf fields left unset read as empty strings or 0, so the
   * MusicVideo null checks pass for them.
   */
  static List<MusicVideo> toMusicVideos(List<MobileMusicVideoData> list) {
    List<MusicVideo> musicVideos = new ArrayList<MusicVideo>();
    for (MobileMusicVideoData data : list) {
      musicVideos.add(new MusicVideo.Builder()
          .videoId(data.getEncryptedId())
          .artistId(data.getArtistId())
          .artistName(data.getArtistName())
          .trackId(data.getTrackId())
          .trackName(data.getTrackName())
          .duration(data.getVideoLengthInSeconds())
          .build());
    }
    return musicVideos;
  }
}
