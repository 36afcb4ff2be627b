/*
 * Converts a playlist from two document shapes. The private constructor means instances come only
 * from the two factories. One reads a playlist feed's header, taking the self link as content URI
 * and totalResults as size. The other reads a playlist entry through parsePlaylist, which the page
 * converter also uses.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Playlist;

/**
 * Reads a playlist, either from the header of its own feed or from a playlist entry.
 */
public abstract class PlaylistResponseConverter extends XmlResponseConverter<Playlist> {

  private PlaylistResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  /** Reads the playlist from its feed's header. */
  public static PlaylistResponseConverter createSinglePlaylistResponseConverter(
      XmlParser xmlParser) {
    // The feed header version reads subtitle as the summary and sets no edit URI.
    return new PlaylistResponseConverter(xmlParser) {
      @Override
      protected Playlist convertElement(Element feed) throws ConverterException {
        return new Playlist.Builder()
            .contentUri(Atom.link(feed, "self"))
            .title(feed.childText("title"))
            .summary(feed.childText("subtitle"))
            .author(Atom.author(feed))
            .size((int) Atom.number(feed.child("totalResults")))
            .build();
      }
    };
  }

  /** Reads the playlist from an entry, such as the answer to creating one. */
  public static PlaylistResponseConverter createEntryPlaylistResponseConverter(
      XmlParser xmlParser) {
    return new PlaylistResponseConverter(xmlParser) {
      @Override
      protected Playlist convertElement(Element entry) throws ConverterException {
        return parsePlaylist(entry);
      }
    };
  }

  /**
   * The content URI is the src attribute of the required content element, and the size is the
   * countHint text, 0 when that element is absent. A missing content element throws
   * ConverterException, and so does a non-numeric countHint.
   */
  static Playlist parsePlaylist(Element entry) throws ConverterException {
    return new Playlist.Builder()
        .contentUri(Atom.uri(Atom.required(entry, "content").attribute("src")))
        .editUri(Atom.link(entry, "edit"))
        .title(entry.childText("title"))
        .summary(entry.childText("summary"))
        .author(Atom.author(entry))
        .size((int) Atom.number(entry.child("countHint")))
        .build();
  }
}
