/*
 * Turns each subscription entry into a Subscription. The type comes from the category term, and
 * the title depends on that type. The uri is the content source and the editUri is the entry's
 * edit link; a missing content element throws.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Subscription;

import java.util.Locale;

/**
 * Reads a feed of subscriptions. The title of a channel's or user's subscription is the username,
 * of a search the query.
 */
public class SubscriptionPageResponseConverter extends PageResponseConverter<Subscription> {

  public SubscriptionPageResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected Subscription convertEntry(Element entry) throws ConverterException {
    String term = Atom.required(entry, "category").attribute("term");
    Subscription.Type type;
    try {
      // A term such as "query" becomes QUERY. A missing or unmatched term throws
      // ConverterException and fails the page.
      type = Subscription.Type.valueOf(String.valueOf(term).toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      throw new ConverterException("unknown subscription type " + term);
    }
    String title;
    switch (type) {
      case QUERY:
        title = entry.childText("queryString");
        break;
      case PLAYLIST:
        title = entry.childText("title");
        break;
      // Every type other than QUERY and PLAYLIST is titled by the username element.
      default:
        title = entry.childText("username");
        break;
    }
    return new Subscription.Builder()
        .type(type)
        .title(title)
        .uri(Atom.uri(Atom.required(entry, "content").attribute("src")))
        .editUri(Atom.link(entry, "edit"))
        .build();
  }
}
