/*
 * Reads a page of comments, handing each entry to CommentResponseConverter.parseComment, so feed
 * items and single comments are built the same way.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Comment;

/**
 * Reads a feed of comments.
 */
public class CommentPageResponseConverter extends PageResponseConverter<Comment> {

  public CommentPageResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected Comment convertEntry(Element entry) throws ConverterException {
    // A malformed published date throws and fails the whole page.
    return CommentResponseConverter.parseComment(entry);
  }
}
