/*
 * Turns a VAST reply into a VastAd by walking from vast to Ad, InLine and Creatives, then to the
 * first Creative that has a Linear element. The impression URI comes from InLine; the tracking
 * pings, click URIs and media stream come from that Linear. Missing optional parts leave their
 * builder fields unset instead of failing.
 */
package com.google.anqroid.youtube.core.converter.http;

import android.net.Uri;

import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.VastAd;

/**
 * Reads a VAST 2 reply into its first inline ad, or null when the reply holds no ad. Of the
 * linear creative's media files that the platform plays, it takes the one of the highest bitrate
 * when HQ is preferred, else of the lowest.
 */
public class VastResponseConverter extends XmlResponseConverter<VastAd> {

  private final boolean preferHq;

  public VastResponseConverter(XmlParser xmlParser, boolean preferHq) {
    super(xmlParser);
    this.preferHq = preferHq;
  }

  @Override
  protected VastAd convertElement(Element vast) {
    Element ad = vast.child("Ad");
    Element inLine = ad != null ? ad.child("InLine") : null;
    // Only the first Ad is examined; without an InLine child the whole result is null.
    if (inLine == null) {
      return null;
    }
    VastAd.Builder builder = new VastAd.Builder()
        .impressionUri(Atom.uri(inLine.childText("Impression")));
    Element linear = null;
    Element creatives = inLine.child("Creatives");
    if (creatives != null) {
      for (Element creative : creatives.children("Creative")) {
        linear = creative.child("Linear");
        if (linear != null) {
          break;
        }
      }
    }
    // Without a linear creative, the ad still carries its impression URI but no stream, pings or
    // clicks.
    if (linear == null) {
      return builder.build();
    }
    Element events = linear.child("TrackingEvents");
    if (events != null) {
      for (Element tracking : events.children("Tracking")) {
        Uri uri = Atom.uri(tracking.text());
        // String.valueOf makes a missing event attribute the text "null", which matches no event
        // name, so such Tracking elements are ignored.
        String event = String.valueOf(tracking.attribute("event"));
        if (event.equals("firstQuartile")) {
          builder.firstQuartilePingUri(uri);
        } else if (event.equals("midpoint")) {
          builder.midpointPingUri(uri);
        } else if (event.equals("thirdQuartile")) {
          builder.thirdQuartilePingUri(uri);
        } else if (event.equals("complete")) {
          builder.completePingUri(uri);
        } else if (event.equals("close")) {
          builder.closePingUri(uri);
        }
      }
    }
    Element clicks = linear.child("VideoClicks");
    if (clicks != null) {
      builder.clickthroughUri(Atom.uri(clicks.childText("ClickThrough")))
          .clickthroughPingUri(Atom.uri(clicks.childText("ClickTracking")));
    }
    Element mediaFiles = linear.child("MediaFiles");
    Element chosen = null;
    if (mediaFiles != null) {
      for (Element media : mediaFiles.children("MediaFile")) {
        String type = media.attribute("type");
        if (("video/mp4".equals(type) || "video/3gpp".equals(type))
            && (chosen == null || (bitrate(media) > bitrate(chosen)) == preferHq)) {
          chosen = media;
        }
      }
    }
    return builder.streamUri(chosen != null ? Atom.uri(chosen.text()) : null).build();
  }

  /**
   * A missing or non-numeric bitrate counts as 0, so such a file ranks lowest.
   */
  private static int bitrate(Element media) {
    try {
      return Integer.parseInt(media.attribute("bitrate"));
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
