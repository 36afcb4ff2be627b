/*
 * Converts a live event entry, and shares parseLiveEvent with the page converter. The event's
 * video is the entry nested inside its content element, read by VideoResponseConverter.parseVideo.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.LiveEvent;

import java.util.Locale;

/**
 * Reads a live event entry, with the video entry it holds.
 */
public class LiveEventResponseConverter extends XmlResponseConverter<LiveEvent> {

  private final boolean isTablet;

  public LiveEventResponseConverter(XmlParser xmlParser, boolean isTablet) {
    super(xmlParser);
    this.isTablet = isTablet;
  }

  @Override
  protected LiveEvent convertElement(Element entry) throws ConverterException {
    return parseLiveEvent(entry, isTablet);
  }

  /**
   * The status, when, content and nested entry elements are all required; if any one is missing,
   * ConverterException is thrown before the builder is complete.
   */
  static LiveEvent parseLiveEvent(Element entry, boolean isTablet) throws ConverterException {
    String status = Atom.required(entry, "status").text();
    LiveEvent.Builder builder = new LiveEvent.Builder()
        .selfUri(Atom.link(entry, "self"))
        .start(Atom.date(Atom.required(entry, "when").attribute("start")))
        .video(VideoResponseConverter.parseVideo(
            Atom.required(Atom.required(entry, "content"), "entry"), isTablet));
    try {
      // The status text is upper-cased in the US locale and matched to a LiveEvent.Status
      // constant. An unmatched value becomes a ConverterException carrying the raw text.
      return builder.status(LiveEvent.Status.valueOf(status.toUpperCase(Locale.US))).build();
    } catch (IllegalArgumentException e) {
      throw new ConverterException("unknown live event status " + status);
    }
  }
}
