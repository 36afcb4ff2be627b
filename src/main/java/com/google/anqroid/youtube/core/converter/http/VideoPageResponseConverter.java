/*
 * Reads a page of video entries through VideoResponseConverter.parseVideo, passing the tablet flag
 * so that on tablets list items get the large thumbnail when the entry has one.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Video;

/**
 * Reads a feed of videos.
 */
public class VideoPageResponseConverter extends PageResponseConverter<Video> {

  /**
   * Decides whether thumbnailUri prefers the hqdefault thumbnail.
   */
  private final boolean isTablet;

  public VideoPageResponseConverter(XmlParser xmlParser, boolean isTablet) {
    super(xmlParser);
    this.isTablet = isTablet;
  }

  @Override
  protected Video convertEntry(Element entry) throws ConverterException {
    return VideoResponseConverter.parseVideo(entry, isTablet);
  }
}
