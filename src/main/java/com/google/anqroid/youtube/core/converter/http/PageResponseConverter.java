/*
 * Base for the feed converters. It converts the feed's entry children in document order through
 * the subclass's convertEntry, then reads the next link and the totalResults count into a Page.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an Atom feed into a page: its entries, the total count and the next page's URI.
 */
public abstract class PageResponseConverter<T> extends XmlResponseConverter<Page<T>> {

  protected PageResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected Page<T> convertElement(Element feed) throws ConverterException {
    List<T> entries = new ArrayList<T>();
    // An entry that fails to convert throws and aborts the whole page; it is not skipped.
    for (Element entry : feed.children("entry")) {
      entries.add(convertEntry(entry));
    }
    // Without a next link the next URI is null, and a missing totalResults counts as 0.
    return new Page.Builder<T>()
        .entries(entries)
        .nextUri(Atom.link(feed, "next"))
        .totalResults((int) Atom.number(feed.child("totalResults")))
        .build();
  }

  protected abstract T convertEntry(Element entry) throws ConverterException;
}
