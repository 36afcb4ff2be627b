/*
 * Converts a single comment entry, and shares parseComment with the feed converter.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Comment;

/**
 * Reads a comment entry.
 */
public class CommentResponseConverter extends XmlResponseConverter<Comment> {

  public CommentResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected Comment convertElement(Element entry) throws ConverterException {
    return parseComment(entry);
  }

  /**
   * Reads the author name, content and published time. A missing author element gives a null
   * author through Atom.author, and an empty published text gives a null date. A time that fits
   * neither UTC pattern Atom.date accepts throws ConverterException.
   */
  static Comment parseComment(Element entry) throws ConverterException {
    return new Comment.Builder()
        .author(Atom.author(entry))
        .content(entry.childText("content"))
        .publishedDate(Atom.date(entry.childText("published")))
        .build();
  }
}
