/*
 * Turns each activity entry into an Event. The category term names the action, the author is the
 * subject, and the target is the video id, or the username when the entry has no video id. A
 * missing category or an unrecognised term fails the whole page.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Event;

import java.util.Locale;

/**
 * Reads a feed of a user's activity. The target is a video id or a username.
 */
public class EventPageResponseConverter extends PageResponseConverter<Event> {

  public EventPageResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected Event convertEntry(Element entry) throws ConverterException {
    String term = Atom.required(entry, "category").attribute("term");
    Event.Action action;
    try {
      // String.valueOf keeps a missing term from reaching valueOf as null. Upper-casing in the US
      // locale keeps the match independent of the device language.
      action = Event.Action.valueOf(String.valueOf(term).toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      throw new ConverterException("unknown event " + term);
    }
    String videoId = entry.childText("videoid");
    return new Event.Builder()
        .action(action)
        .subject(Atom.author(entry))
        .target(videoId != null ? videoId : entry.childText("username"))
        .when(Atom.date(entry.childText("updated")))
        .build();
  }
}
