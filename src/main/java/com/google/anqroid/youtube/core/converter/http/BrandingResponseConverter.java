/*
 * Turns a channel branding entry into a Branding. Each piece is optional, so a missing
 * bannerImage, target link or featuredPlaylistId leaves that field empty instead of failing the
 * conversion.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Branding;

/**
 * Reads a channel's branding: its banner, where the banner leads, and its featured playlist.
 */
public class BrandingResponseConverter extends XmlResponseConverter<Branding> {

  public BrandingResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected Branding convertElement(Element entry) {
    // The banner URI comes from the url attribute, and Atom.uri turns an absent or empty url into
    // null.
    Element banner = entry.child("bannerImage");
    return new Branding.Builder()
        .bannerUri(banner != null ? Atom.uri(banner.attribute("url")) : null)
        .bannerTargetUri(Atom.link(entry, "target"))
        .featuredPlaylistId(entry.childText("featuredPlaylistId"))
        .build();
  }
}
