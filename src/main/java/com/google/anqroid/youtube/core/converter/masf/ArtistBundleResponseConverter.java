/*
 * Parses a MobileArtistBundle protobuf from the stream and maps it into the ArtistBundle model. It
 * keeps the main artist, converts both track lists with
 * MusicVideosResponseConverter.toMusicVideos, and keeps the related artists in message order. The
 * stream is read here but not closed.
 */
package com.google.anqroid.youtube.core.converter.masf;

import com.google.anqroid.youtube.core.converter.ResponseConverter;
import com.google.anqroid.youtube.core.model.ArtistBundle;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an artist bundle: the artist, the artist's tracks, the mix of tracks and the related
 * artists.
 */
public class ArtistBundleResponseConverter implements ResponseConverter<InputStream, ArtistBundle> {

  @Override
  public ArtistBundle convertResponse(InputStream in) throws IOException {
    MobileArtistBundle bundle = MobileArtistBundle.parseFrom(in);
    // If the message has no main artist, protobuf returns the default instance. Its id is an empty
    // string, so the Artist constructor's null check still passes.
    Artist artist = bundle.getMainArtist();
    List<ArtistBundle.Related> related = new ArrayList<ArtistBundle.Related>();
    for (RelatedArtist relatedArtist : bundle.getRelatedArtistList()) {
      related.add(new ArtistBundle.Related(relatedArtist.getArtistId(),
          relatedArtist.getArtistName()));
    }
    // An absent biography becomes null rather than the empty string protobuf would return.
    return new ArtistBundle(
        new ArtistBundle.Artist(artist.getArtistId(), artist.getArtistName(),
            artist.hasBiography() ? artist.getBiography() : null),
        MusicVideosResponseConverter.toMusicVideos(bundle.getArtistTrackList()),
        MusicVideosResponseConverter.toMusicVideos(bundle.getMixTrackList()),
        related);
  }
}
