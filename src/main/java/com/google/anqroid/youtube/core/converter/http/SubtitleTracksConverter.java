package com.google.anqroid.youtube.core.converter.http;

import android.net.Uri;

import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.SubtitleTrack;
import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the caption tracks of a video, at {@code BASE_URI/videos/ID/captions}, and reads the
 * list answered: {@code <transcript_list><track lang_code="en" lang_translated="English"/>...}. The
 * tracks are not tied to the video yet; callers tie them.
 */
public class SubtitleTracksConverter extends XmlResponseConverter<List<SubtitleTrack>>
    implements RequestConverter<String, HttpUriRequest> {

  public SubtitleTracksConverter() {
    super(new XmlParser());
  }

  /** The captions of a video: {@code BASE_URI/videos/ID/captions}. */
  static Uri.Builder captionsUri(String videoId) {
    // appendPath encodes each segment, so an id with reserved characters stays a single segment.
    return Uri.parse(GDataRequests.BASE_URI).buildUpon()
        .appendPath("videos").appendPath(videoId).appendPath("captions");
  }

  @Override
  public HttpUriRequest convertRequest(String videoId) {
    return new HttpGet(captionsUri(Preconditions.checkNotNull(videoId)).build().toString());
  }

  @Override
  protected List<SubtitleTrack> convertElement(Element transcriptList) throws ConverterException {
    List<SubtitleTrack> tracks = new ArrayList<SubtitleTrack>();
    for (Element track : transcriptList.children("track")) {
      String languageCode = track.attribute("lang_code");
      String label = track.attribute("lang_translated");
      // Both the code and the shown label are needed; one track without them fails the whole list.
      if (languageCode == null || label == null) {
        throw new ConverterException("track without a language");
      }
      // Tracks leave here untied to a video, and SubtitleConverter refuses them until a caller
      // ties one.
      tracks.add(new SubtitleTrack(languageCode, label, null));
    }
    return tracks;
  }
}
