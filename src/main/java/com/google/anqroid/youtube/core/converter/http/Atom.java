package com.google.anqroid.youtube.core.converter.http;

import android.net.Uri;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reading the common parts of Atom entries: links, dates, numbers.
 */
final class Atom {

  private Atom() {
  }

  /** The href of the entry's link with that rel, or null. */
  static Uri link(Element element, String rel) {
    // The first link whose rel matches wins. rel must not be null, since equals is called on it.
    for (Element link : element.children("link")) {
      if (rel.equals(link.attribute("rel"))) {
        return uri(link.attribute("href"));
      }
    }
    return null;
  }

  /**
   * A missing or empty string becomes null, so callers don't have to tell the two apart.
   */
  static Uri uri(String uri) {
    return uri == null || uri.isEmpty() ? null : Uri.parse(uri);
  }

  /** Reads an RFC 3339 time in UTC, with or without milliseconds; null stays null. */
  static Date date(String text) throws ConverterException {
    if (text == null || text.isEmpty()) {
      return null;
    }
    // The pattern depends on whether there is a dot: text ending ss.SSSZ takes milliseconds, text
    // ending ssZ doesn't. Offsets other than a literal Z don't parse and raise ConverterException.
    String pattern = text.indexOf('.') >= 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        : "yyyy-MM-dd'T'HH:mm:ss'Z'";
    // A new format is made per call because SimpleDateFormat keeps state while parsing. Locale.US
    // keeps parsing independent of the device locale.
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    // Z is a quoted literal in the pattern, so the zone must be set here or times would be read as
    // device-local.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      return format.parse(text);
    } catch (ParseException e) {
      throw new ConverterException(e);
    }
  }

  /** The number in the element's attribute, or 0 when either is missing. */
  static long number(Element element, String attribute) throws ConverterException {
    String value = element != null ? element.attribute(attribute) : null;
    try {
      // Empty counts as missing. Text that isn't a number, or is outside the long range, raises
      // ConverterException.
      return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    } catch (NumberFormatException e) {
      throw new ConverterException(e);
    }
  }

  /** The element's text as a number, or 0 when it is missing. */
  static long number(Element element) throws ConverterException {
    try {
      return element == null || element.text().isEmpty() ? 0 : Long.parseLong(element.text());
    } catch (NumberFormatException e) {
      throw new ConverterException(e);
    }
  }

  /**
   * Null when the entry has no author element.
   */
  static String author(Element entry) {
    Element author = entry.child("author");
    return author != null ? author.childText("name") : null;
  }

  /**
   * Like child, but a missing child raises ConverterException naming both elements, e.g. "<entry>
   * has no <group>".
   */
  static Element required(Element element, String child) throws ConverterException {
    Element found = element.child(child);
    if (found == null) {
      throw new ConverterException("<" + element.name + "> has no <" + child + ">");
    }
    return found;
  }
}
