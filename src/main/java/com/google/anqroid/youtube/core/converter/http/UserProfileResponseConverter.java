/*
 * Converts a profile entry into a UserProfile. The username is required; the thumbnail, statistics
 * and uploads feed link are optional and fall back to null or zero.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.UserProfile;

/**
 * Reads a user's profile entry.
 */
public class UserProfileResponseConverter extends XmlResponseConverter<UserProfile> {

  public UserProfileResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected UserProfile convertElement(Element entry) throws ConverterException {
    // statistics may be null; Atom.number then returns 0 for each count, so a profile without
    // statistics still converts. Non-numeric counts throw.
    Element statistics = entry.child("statistics");
    Element thumbnail = entry.child("thumbnail");
    int uploaded = 0;
    // If several feedLink elements have rel "uploads", the last one's countHint wins; with none,
    // the uploaded count stays 0.
    for (Element feedLink : entry.children("feedLink")) {
      if ("uploads".equals(feedLink.attribute("rel"))) {
        uploaded = (int) Atom.number(feedLink, "countHint");
      }
    }
    return new UserProfile.Builder()
        .username(Atom.required(entry, "username").text())
        .thumbnailUri(thumbnail != null ? Atom.uri(thumbnail.attribute("url")) : null)
        .channelViewsCount(Atom.number(statistics, "viewCount"))
        .uploadViewsCount(Atom.number(statistics, "totalUploadViews"))
        .subscribersCount((int) Atom.number(statistics, "subscriberCount"))
        .uploadedCount(uploaded)
        .build();
  }
}
