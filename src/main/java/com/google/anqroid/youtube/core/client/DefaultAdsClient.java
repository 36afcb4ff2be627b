/*
 * Fetches a video's VAST ad from the ad server over HTTP on the executor, with no cache, so each
 * request asks afresh. It builds two chains that share one request converter and differ only in
 * the flag given to VastResponseConverter. requestAd chooses between them by its hq argument.
 */
package com.google.anqroid.youtube.core.client;

import android.net.Uri;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.http.VastResponseConverter;
import com.google.anqroid.youtube.core.model.VastAd;
import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.URI;
import java.util.concurrent.Executor;

/**
 * Fetches a video's VAST ad from the ad server over HTTP, off the calling thread, without caching:
 * each playback asks afresh.
 */
public final class DefaultAdsClient extends BaseClient implements AdsClient {

  /** The ad server's VAST address; the video id goes in the video_id parameter. */
  public static final Uri VAST_URI = Uri.parse("http://ads.video.example/vast");

  /**
   * Built with the VastResponseConverter flag set to true; requestAd uses it when hq is true.
   */
  private final Requester<String, VastAd> hqRequester;
  private final Requester<String, VastAd> requester;

  public DefaultAdsClient(Executor executor, HttpClient httpClient, XmlParser xmlParser) {
    // The HTTP client is checked here at construction rather than later in newHttpRequester, so a
    // missing client is caught when the object is created.
    super(executor, Preconditions.checkNotNull(httpClient, "httpClient can't be null"));
    Preconditions.checkNotNull(xmlParser, "xmlParser can't be null");
    RequestConverter<String, HttpUriRequest> converter =
        new RequestConverter<String, HttpUriRequest>() {
          @Override
          public HttpUriRequest convertRequest(String videoId) {
            // Uri.Builder encodes the id and appends it to VAST_URI. For id abc the query becomes
            // video_id=abc.
            return new HttpGet(URI.create(VAST_URI.buildUpon()
                .appendQueryParameter("video_id", videoId).build().toString()));
          }
        };
    hqRequester = newAsyncRequester(
        newHttpRequester(converter, new VastResponseConverter(xmlParser, true)));
    requester = newAsyncRequester(
        newHttpRequester(converter, new VastResponseConverter(xmlParser, false)));
  }

  /**
   * The id is checked on the calling thread, before anything is handed to the executor.
   */
  @Override
  public void requestAd(String videoId, boolean hq, Callback<String, VastAd> callback) {
    (hq ? hqRequester : requester).request(Preconditions.checkNotNull(videoId), callback);
  }
}
