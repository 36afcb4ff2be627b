package com.google.anqroid.youtube.core.model.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.anqroid.youtube.core.model.proto.MobileNusic.MobileArtistBundle;
import com.google.anqroid.youtube.core.model.proto.MobileNusic.MobileArtistBundle.Artist;
import com.google.anqroid.youtube.core.model.proto.MobileNusic.MobileArtistBundle.RelatedArtist;
import com.google.anqroid.youtube.core.model.proto.MobileNusic.MobileGetArtistOneCallRequest;
import com.google.anqroid.youtube.core.model.proto.MobileNusic.MobileGetMusicVideoDataResponse;
import com.google.anqroid.youtube.core.model.proto.MobileNusic.MobileMusicVideoData;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

/** The music service's messages on the wire. */
public class MobileNusicTest {

  private static MobileMusicVideoData track(String id, int seconds) {
    return MobileMusicVideoData.newBuilder().setEncryptedId(id).setArtistId("ar1")
        .setArtistName("Ann").setTrackId("t" + id).setTrackName("Song " + id)
        .setVideoLengthInSeconds(seconds).setVevo(true).setLicensed(false).buildPartial();
  }

  @Test
  public void bundleSurvivesTheWireAndUnknownFieldsAreSkipped() throws IOException {
    MobileArtistBundle bundle = MobileArtistBundle.newBuilder()
        .setMainArtist(Artist.newBuilder().setArtistId("ar1").setArtistName("Ann")
            .setBiography("Bi\u00f6").buildPartial())
        .setBundleForCountry("US")
        .addRelatedArtist(RelatedArtist.newBuilder().setArtistId("ar2").setArtistName("Bo")
            .buildPartial())
        .addRelatedArtist(RelatedArtist.newBuilder().setArtistId("ar3").setArtistName("Cy")
            .buildPartial())
        .addArtistTrack(track("v1", 300))
        .addMixTrack(track("v2", 59))
        .buildPartial();
    // Unknown fields 15 (varint), 14 (fixed32), 13 (group), 12 (fixed64), 9 (length-delimited).
    byte[] unknown = {0x78, (byte) 0x96, 0x01, 0x75, 1, 2, 3, 4, 0x6B, 0x08, 0x01, 0x6C,
        0x61, 1, 2, 3, 4, 5, 6, 7, 8, 0x4A, 0x02, 'x', 'y'};
    byte[] bytes = bundle.toByteArray();
    byte[] wire = Arrays.copyOf(unknown, unknown.length + bytes.length);
    System.arraycopy(bytes, 0, wire, unknown.length, bytes.length);

    MobileArtistBundle parsed = MobileArtistBundle.parseFrom(new ByteArrayInputStream(wire));

    assertEquals("Ann", parsed.getMainArtist().getArtistName());
    assertEquals("Bi\u00f6", parsed.getMainArtist().getBiography());
    assertEquals("US", parsed.getBundleForCountry());
    assertEquals(2, parsed.getRelatedArtistList().size());
    assertEquals("ar3", parsed.getRelatedArtistList().get(1).getArtistId());
    MobileMusicVideoData artistTrack = parsed.getArtistTrackList().get(0);
    assertEquals("v1", artistTrack.getEncryptedId());
    assertEquals(300, artistTrack.getVideoLengthInSeconds());
    assertTrue(artistTrack.getVevo());
    assertTrue(artistTrack.hasLicensed());
    assertFalse(artistTrack.hasPartnerUploaded());
    assertEquals("Song v2", parsed.getMixTrackList().get(0).getTrackName());
    assertEquals(bytes.length, parsed.getSerializedSize());
  }

  @Test
  public void requestEncodesToSpecBytes() {
    MobileGetArtistOneCallRequest request = MobileGetArtistOneCallRequest.newBuilder()
        .setArtistId("a1").setCountryCode("US").build();
    // Field 1 and 2, wire type 2: tags 0x0A and 0x12, each with a length byte.
    assertArrayEquals(new byte[] {0x0A, 2, 'a', '1', 0x12, 2, 'U', 'S'}, request.toByteArray());
  }

  @Test
  public void incompleteOrTruncatedInputFailsToParse() throws IOException {
    MobileGetMusicVideoDataResponse partial = MobileGetMusicVideoDataResponse.newBuilder()
        .addMusicVideo(MobileMusicVideoData.newBuilder().setEncryptedId("v1").buildPartial())
        .buildPartial();
    byte[] complete = MobileGetMusicVideoDataResponse.newBuilder()
        .addMusicVideo(track("v1", 300)).buildPartial().toByteArray();
    for (byte[] wire : new byte[][] {
        partial.toByteArray(), Arrays.copyOf(complete, complete.length - 1)}) {
      try {
        MobileGetMusicVideoDataResponse.parseFrom(new ByteArrayInputStream(wire));
        fail("parsed " + Arrays.toString(wire));
      } catch (InvalidProtocolBufferException expected) {
      }
    }
  }
}
