package com.google.anqroid.youtube.core.converter;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an XML document into a tree of elements, known by their local names, namespaces aside.
 */
public class XmlParser {

  /** One element: its local name, attributes by local name, text, and child elements. */
  public static final class Element {
    public final String name;
    /**
     * Keyed by local name: two attributes differing only in namespace keep the later value.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();
    private final List<Element> children = new ArrayList<Element>();
    /**
     * Text from all of the element's text events, including around children: <a>x<b/>y</a> gives
     * "xy".
     */
    private final StringBuilder text = new StringBuilder();

    Element(String name) {
      this.name = name;
    }

    /** The attribute's value, or null. */
    public String attribute(String name) {
      return attributes.get(name);
    }

    /** The element's own text, trimmed. */
    public String text() {
      // Whitespace-only text gives "".
      return text.toString().trim();
    }

    /** The first child of that name, or null. */
    public Element child(String name) {
      for (Element child : children) {
        if (child.name.equals(name)) {
          return child;
        }
      }
      return null;
    }

    /** The children of that name, in order. */
    public List<Element> children(String name) {
      List<Element> named = new ArrayList<Element>();
      for (Element child : children) {
        if (child.name.equals(name)) {
          named.add(child);
        }
      }
      // A read-only copy, empty when no child matches.
      return Collections.unmodifiableList(named);
    }

    /** The text of the first child of that name, or null when there is none. */
    public String childText(String name) {
      Element child = child(name);
      return child != null ? child.text() : null;
    }
  }

  /** Reads the document and returns its root element. */
  public Element parse(InputStream in) throws ConverterException, IOException {
    try {
      XmlPullParser parser = Xml.newPullParser();
      // With namespaces on, getName returns the local name, so media:group reads as "group".
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
      // A null encoding lets the parser detect it from the document.
      parser.setInput(in, null);
      List<Element> open = new ArrayList<Element>();
      Element root = null;
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT;
          event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          Element element = new Element(parser.getName());
          for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
          }
          if (open.isEmpty()) {
            root = element;
          } else {
            open.get(open.size() - 1).children.add(element);
          }
          open.add(element);
        } else if (event == XmlPullParser.END_TAG) {
          // The parser has already rejected mismatched end tags, so this always closes the
          // matching element.
          open.remove(open.size() - 1);
        } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
          open.get(open.size() - 1).text.append(parser.getText());
        }
      }
      if (root == null) {
        // A document with no elements at all.
        throw new ConverterException("empty document");
      }
      return root;
    } catch (XmlPullParserException e) {
      // Parser errors become ConverterException; IOException passes through unchanged.
      throw new ConverterException(e);
    }
  }
}
