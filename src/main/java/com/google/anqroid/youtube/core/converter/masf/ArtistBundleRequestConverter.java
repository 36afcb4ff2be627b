/*
 * Turns an artist id into a MasfService.Request. The request type and version set at construction
 * pass through unchanged, and the payload is a serialized MobileGetArtistOneCallRequest holding
 * the id and the fixed country code.
 */
package com.google.anqroid.youtube.core.converter.masf;

import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.masf.MasfService;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Asks the music service for the bundle of an artist, in one country.
 */
public class ArtistBundleRequestConverter implements RequestConverter<String, MasfService.Request> {

  private final String requestType;
  private final int version;
  private final String countryCode;

  public ArtistBundleRequestConverter(String requestType, int version, String countryCode) {
    this.requestType = Preconditions.checkNotEmpty(requestType, "requestType may not be empty");
    this.version = version;
    // Only null is rejected here; an empty country code passes.
    this.countryCode = Preconditions.checkNotNull(countryCode, "countryCode may not be null");
  }

  @Override
  public MasfService.Request convertRequest(String artistId) {
    // Each call builds a new protobuf message, and its generated setter refuses a null artist id
    // with a NullPointerException.
    return new MasfService.Request(requestType, version, MobileGetArtistOneCallRequest
        .newBuilder().setArtistId(artistId).setCountryCode(countryCode).build().toByteArray());
  }
}
