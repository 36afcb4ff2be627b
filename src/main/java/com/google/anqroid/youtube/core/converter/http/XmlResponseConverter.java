/*
 * Turns an HTTP response whose body is XML into a value of type T. convertResponseContent parses
 * the body with the XmlParser given at construction, and a subclass maps the parsed root element
 * through convertElement. The same parser serves every call.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Converts an XML response body through the parsed document's root element.
 */
public abstract class XmlResponseConverter<T> extends HttpResponseConverter<T> {

  protected final XmlParser xmlParser;

  protected XmlResponseConverter(XmlParser xmlParser) {
    this.xmlParser = Preconditions.checkNotNull(xmlParser, "xmlParser can't be null");
  }

  @Override
  protected T convertResponseContent(HttpResponse response, HttpEntity entity)
      throws ConverterException, IOException {
    if (entity == null) {
      throw new ConverterException("response has no body");
    }
    InputStream in = entity.getContent();
    // The stream is closed in finally, whether parsing or convertElement succeeds or throws.
    try {
      return convertElement(xmlParser.parse(in));
    } finally {
      in.close();
    }
  }

  protected abstract T convertElement(XmlParser.Element root) throws ConverterException;
}
