/*
 * Turns a list of video ids into a MasfService.Request carrying a serialized
 * MobileGetMusicVideoDataRequest. The request type, version and country code are fixed at
 * construction.
 */
package com.google.anqroid.youtube.core.converter.masf;

import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.masf.MasfService;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.List;

/**
 * Asks the music service what it knows of a list of videos, in one country.
 */
public class MusicVideosRequestConverter
    implements RequestConverter<List<String>, MasfService.Request> {

  private final String requestType;
  private final int version;
  private final String countryCode;

  public MusicVideosRequestConverter(String requestType, int version, String countryCode) {
    this.requestType = Preconditions.checkNotEmpty(requestType, "requestType may not be empty");
    this.version = version;
    this.countryCode = Preconditions.checkNotNull(countryCode, "countryCode may not be null");
  }

  @Override
  public MasfService.Request convertRequest(List<String> videoIds) {
    // The ids are added in list order, and an empty list gives a message with no ids. Protobuf's
    // addAll rejects a null list or a null element with a NullPointerException.
    return new MasfService.Request(requestType, version, MobileGetMusicVideoDataRequest
        .newBuilder().setCountryCode(countryCode).addAllVideoId(videoIds).build().toByteArray());
  }
}
