/*
 * Acts as both request builder and response reader for one caption track. convertRequest needs a
 * track that carries its video id and language code, and appends the language to
 * SubtitleTracksConverter.captionsUri. convertElement turns each text child into a line whose
 * start and end are in milliseconds.
 */
package com.google.anqroid.youtube.core.converter.http;

import android.text.TextUtils;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Subtitle;
import com.google.anqroid.youtube.core.model.SubtitleTrack;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Asks for the text of a caption track tied to a video ({@code .../videos/ID/captions/LANG}) and
 * reads the timed lines answered: {@code <transcript><text start="1.5" dur="2.0">...</text>},
 * times in seconds.
 */
public class SubtitleConverter extends XmlResponseConverter<Subtitle>
    implements RequestConverter<SubtitleTrack, HttpUriRequest> {

  public SubtitleConverter() {
    super(new XmlParser());
  }

  @Override
  public HttpUriRequest convertRequest(SubtitleTrack track) throws ConverterException {
    // Both values are needed to build the path; TextUtils.isEmpty treats null and empty alike.
    if (TextUtils.isEmpty(track.videoId) || TextUtils.isEmpty(track.languageCode)) {
      throw new ConverterException("track " + track + " is not tied to a video");
    }
    return new HttpGet(SubtitleTracksConverter.captionsUri(track.videoId)
        .appendPath(track.languageCode).build().toString());
  }

  @Override
  protected Subtitle convertElement(Element transcript) throws ConverterException {
    Subtitle.Builder builder = new Subtitle.Builder();
    for (Element text : transcript.children("text")) {
      // For start="1.5" and dur="2.0", startMs is 1500 and the end is 1500 + 2000 = 3500.
      int startMs = millis(text, "start");
      builder.addLine(startMs, startMs + millis(text, "dur"), text.text());
    }
    return builder.build();
  }

  /**
   * Turns a seconds attribute into rounded milliseconds. A missing attribute becomes the text
   * "null" through String.valueOf, which fails to parse, so an absent attribute and a bad number
   * both throw ConverterException.
   */
  private static int millis(Element element, String seconds) throws ConverterException {
    try {
      double value = Double.parseDouble(String.valueOf(element.attribute(seconds)));
      return (int) Math.round(value * 1000);
    } catch (NumberFormatException e) {
      throw new ConverterException(e);
    }
  }
}
