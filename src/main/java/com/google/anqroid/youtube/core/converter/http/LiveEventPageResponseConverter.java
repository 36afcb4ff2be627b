/*
 * Reads a page of live events, passing each entry to LiveEventResponseConverter.parseLiveEvent
 * with this converter's tablet flag. The nested videos therefore pick their thumbnails the same
 * way the single-event converter does.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.LiveEvent;

/**
 * Reads a feed of live events.
 */
public class LiveEventPageResponseConverter extends PageResponseConverter<LiveEvent> {

  /**
   * Passed through to video parsing, where it decides whether the high-quality thumbnail is used.
   */
  private final boolean isTablet;

  public LiveEventPageResponseConverter(XmlParser xmlParser, boolean isTablet) {
    super(xmlParser);
    this.isTablet = isTablet;
  }

  @Override
  protected LiveEvent convertEntry(Element entry) throws ConverterException {
    return LiveEventResponseConverter.parseLiveEvent(entry, isTablet);
  }
}
