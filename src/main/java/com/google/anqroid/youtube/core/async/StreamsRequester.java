package com.google.anqroid.youtube.core.async;

import android.content.Context;

import com.google.anqroid.youtube.core.model.Stream;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.model.VideoStreams;
import com.google.anqroid.youtube.core.player.MissingStreamException;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Picks the streams to play a video from its entry: the high one is HD where the screen can show
 * it and the device can play it, else the medium one; the low one is the low-quality stream. Each
 * stands in for the other when missing; a video without any stream is an error.
 */
public class StreamsRequester implements Requester<GDataRequest, VideoStreams> {

  private final Requester<GDataRequest, Video> videoRequester;
  private final boolean mayPlayHd;

  public StreamsRequester(Context context, Requester<GDataRequest, Video> videoRequester,
      boolean screenMayPlay720P, boolean isLowEndDevice) {
    Preconditions.checkNotNull(context);
    this.videoRequester = Preconditions.checkNotNull(videoRequester);
    // HD is only chosen when the screen takes 720p and the device isn't low-end.
    this.mayPlayHd = screenMayPlay720P && !isLowEndDevice;
  }

  @Override
  public void request(GDataRequest request, final Callback<GDataRequest, VideoStreams> callback) {
    videoRequester.request(request, new Callback<GDataRequest, Video>() {
      @Override
      public void onResponse(GDataRequest request, Video video) {
        Stream hi = mayPlayHd ? find(video, Stream.Quality.HD) : null;
        if (hi == null) {
          hi = find(video, Stream.Quality.MEDIUM);
        }
        Stream lo = find(video, Stream.Quality.LOW);
        if (hi == null) {
          // Without HD or medium, the low stream serves as high; without that, the first stream of
          // any quality. Example: only an HD stream and HD not allowed gives that stream for both.
          hi = lo != null || video.streams.isEmpty() ? lo : video.streams.get(0);
        }
        if (lo == null) {
          // A video with only a high stream plays it at low quality too.
          lo = hi;
        }
        if (hi == null) {
          callback.onError(request, new MissingStreamException("no stream for " + video.id));
        } else {
          callback.onResponse(request, new VideoStreams(hi, lo));
        }
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }

  private static Stream find(Video video, Stream.Quality quality) {
    // The first stream of the quality in entry order wins.
    for (Stream stream : video.streams) {
      if (stream.quality == quality) {
        return stream;
      }
    }
    return null;
  }
}
