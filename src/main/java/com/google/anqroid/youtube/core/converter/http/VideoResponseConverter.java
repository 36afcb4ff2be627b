/*
 * Converts a video entry, and shares parseVideo with the page and live event converters. The
 * required media group supplies the id, keywords, duration, thumbnails, streams and adult rating.
 * The entry itself supplies the text, statistics, links and flag elements. Thumbnail choice
 * depends on the tablet flag, and state and privacy fall back to PLAYABLE and PUBLIC when absent.
 */
package com.google.anqroid.youtube.core.converter.http;

import android.net.Uri;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Stream;
import com.google.anqroid.youtube.core.model.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Reads a video entry. Tablets show the large thumbnail in their lists.
 */
public class VideoResponseConverter extends XmlResponseConverter<Video> {

  private final boolean isTablet;

  public VideoResponseConverter(XmlParser xmlParser, boolean isTablet) {
    super(xmlParser);
    this.isTablet = isTablet;
  }

  @Override
  protected Video convertElement(Element entry) throws ConverterException {
    return parseVideo(entry, isTablet);
  }

  static Video parseVideo(Element entry, boolean isTablet) throws ConverterException {
    // The group and its videoid are the only elements whose absence throws. Absent counts read as
    // 0 and absent links as null, though malformed numbers or dates still throw.
    Element group = Atom.required(entry, "group");
    // Each boolean flag is set by the presence of its element alone, so an empty hd child makes
    // the video HD.
    Video.Builder builder = new Video.Builder()
        .id(Atom.required(group, "videoid").text())
        .title(entry.childText("title"))
        .description(entry.childText("content"))
        .owner(Atom.author(entry))
        .tags(group.childText("keywords"))
        .duration((int) Atom.number(group.child("duration"), "seconds"))
        .publishedDate(Atom.date(entry.childText("published")))
        .viewCount((int) Atom.number(entry.child("statistics"), "viewCount"))
        .likesCount((int) Atom.number(entry.child("rating"), "numLikes"))
        .dislikesCount((int) Atom.number(entry.child("rating"), "numDislikes"))
        .watchUri(Atom.link(entry, "alternate"))
        .editUri(Atom.link(entry, "edit"))
        .relatedUri(Atom.link(entry, "related"))
        .commentsUri(Atom.link(entry, "comments"))
        .liveEventUri(Atom.link(entry, "live.event"))
        .captionTracksUri(Atom.link(entry, "captionTracks"))
        .isHd(entry.child("hd") != null)
        .is3d(entry.child("threed") != null)
        .movie(entry.child("movie") != null)
        .claimed(entry.child("claimed") != null)
        .adultContent("adult".equals(group.childText("rating")))
        .state(parseState(entry.child("state")))
        .privacy(parsePrivacy(entry.child("privacy")));
    Element category = entry.child("category");
    if (category != null) {
      builder.categoryTerm(category.attribute("term")).categoryLabel(category.attribute("label"));
    }
    Uri thumbnail = null;
    Uri hqThumbnail = null;
    // Thumbnails are matched by name: for a repeated name the last one wins, and other names are
    // ignored.
    for (Element element : group.children("thumbnail")) {
      if ("hqdefault".equals(element.attribute("name"))) {
        hqThumbnail = Atom.uri(element.attribute("url"));
      } else if ("default".equals(element.attribute("name"))) {
        thumbnail = Atom.uri(element.attribute("url"));
      }
    }
    // On a tablet the list thumbnail is hqdefault when present, else default. Otherwise it is the
    // default one, which may be null even when hqdefault exists.
    builder.thumbnailUri(isTablet && hqThumbnail != null ? hqThumbnail : thumbnail)
        .hqThumbnailUri(hqThumbnail);
    List<Stream> streams = new ArrayList<Stream>();
    for (Element content : group.children("content")) {
      Uri uri = Atom.uri(content.attribute("url"));
      // content elements without a url are skipped, so the stream list may be empty but is never
      // null.
      if (uri != null) {
        streams.add(new Stream(uri, quality(content.attribute("format"))));
      }
    }
    builder.streams(streams);
    Element captions = entry.child("captions");
    if (captions != null) {
      // Only the exact text "true" turns either flag on; without a captions element neither flag
      // is set here.
      builder.showSubtitlesByDefault("true".equals(captions.attribute("default")))
          .showSubtitlesAlways("true".equals(captions.attribute("always")));
    }
    Element monetized = entry.child("monetized");
    // The countries split the same way as the categories: " US CA " gives {US, CA}, and a missing
    // or blank attribute gives an empty set.
    String countries = monetized != null ? monetized.attribute("countries") : null;
    builder.monetizedCountries(countries == null || countries.trim().isEmpty()
        ? Collections.<String>emptySet()
        : new HashSet<String>(Arrays.asList(countries.trim().split("\\s+"))));
    return builder.build();
  }

  /** The stream's quality by its format: 22 is HD, 18 medium, the 3GPP ones low. */
  private static Stream.Quality quality(String format) {
    // A null or unlisted format, such as "5", gives UNKNOWN, and that stream is still kept.
    if ("22".equals(format)) {
      return Stream.Quality.HD;
    } else if ("18".equals(format)) {
      return Stream.Quality.MEDIUM;
    } else if ("17".equals(format) || "36".equals(format)) {
      return Stream.Quality.LOW;
    }
    return Stream.Quality.UNKNOWN;
  }

  /**
   * No state element or no name attribute means PLAYABLE. "restricted" is mapped by hand because
   * upper-casing it would not give COUNTRY_RESTRICTED. Other names are upper-cased in the US
   * locale and matched to Video.State, and an unmatched name throws.
   */
  private static Video.State parseState(Element state) throws ConverterException {
    String name = state != null ? state.attribute("name") : null;
    if (name == null) {
      return Video.State.PLAYABLE;
    } else if (name.equals("restricted")) {
      return Video.State.COUNTRY_RESTRICTED;
    }
    try {
      return Video.State.valueOf(name.toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      throw new ConverterException("unknown state " + name);
    }
  }

  /**
   * A missing privacy element or value attribute means PUBLIC; otherwise the value is upper-cased
   * and matched, and an unknown value throws ConverterException.
   */
  private static Video.Privacy parsePrivacy(Element privacy) throws ConverterException {
    String value = privacy != null ? privacy.attribute("value") : null;
    if (value == null) {
      return Video.Privacy.PUBLIC;
    }
    try {
      return Video.Privacy.valueOf(value.toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      throw new ConverterException("unknown privacy " + value);
    }
  }
}
