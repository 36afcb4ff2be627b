/*
 * Reads a feed of playlist entries through PlaylistResponseConverter.parsePlaylist, so each item
 * carries its entry's content source and edit link.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Playlist;

/**
 * Reads a feed of playlists.
 */
public class PlaylistPageResponseConverter extends PageResponseConverter<Playlist> {

  public PlaylistPageResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected Playlist convertEntry(Element entry) throws ConverterException {
    // A playlist entry without a content element fails the whole page.
    return PlaylistResponseConverter.parsePlaylist(entry);
  }
}
