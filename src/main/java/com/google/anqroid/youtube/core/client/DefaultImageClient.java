/*
 * Fetches images over HTTP and keeps a separate in-memory LRU cache for each kind: thumbnails, HQ
 * thumbnails, avatars and branding banners. Each kind runs through the same chain, which is a
 * cache in front of an executor hop in front of HTTP. Because the kinds never share a cache, one
 * URI asked for as a thumbnail and as an HQ thumbnail is fetched and stored twice, and a burst of
 * one kind can't evict entries of another.
 */
package com.google.anqroid.youtube.core.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.Timestamped;
import com.google.anqroid.youtube.core.cache.Cache;
import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.http.HttpResponseConverter;
import com.google.anqroid.youtube.core.utils.Clock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Fetches images over HTTP off the calling thread, keeping the recent ones of each kind in memory.
 */
public class DefaultImageClient extends BaseClient implements ImageClient {

  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final Requester<Uri, Bitmap> hqThumbnailRequester;
  private final Requester<Uri, Bitmap> avatarRequester;
  private final Requester<Uri, Bitmap> brandingBannerRequester;

  public DefaultImageClient(Executor executor, HttpClient httpClient, Clock clock) {
    // No XML parser or cache path is given, so only the in-memory caches from BaseClient can be
    // built here.
    super(executor, httpClient, null, null, clock);
    // Cache sizes by kind: 100 thumbnails, 20 HQ thumbnails, 50 avatars and 10 banners. Beyond
    // that, the least recently used image of that kind is dropped.
    thumbnailRequester = createImageRequester(100);
    hqThumbnailRequester = createImageRequester(20);
    avatarRequester = createImageRequester(50);
    brandingBannerRequester = createImageRequester(10);
  }

  /** Memory first, then the network on the executor; images don't go stale. */
  private Requester<Uri, Bitmap> createImageRequester(int cacheSize) {
    Cache<Uri, Timestamped<Bitmap>> cache = newInMemoryCache(cacheSize);
    return newCachingRequester(cache,
        newAsyncRequester(newHttpRequester(uriRequestGetConverter,
            new HttpResponseConverter<Bitmap>() {
              @Override
              protected Bitmap convertResponseContent(HttpResponse response, HttpEntity entity)
                  throws ConverterException, IOException {
                InputStream in = entity.getContent();
                try {
                  // decodeStream returns null for data it can't decode. That case is turned into a
                  // ConverterException so the callback gets an error instead of a null bitmap.
                  Bitmap bitmap = BitmapFactory.decodeStream(in);
                  if (bitmap == null) {
                    throw new ConverterException("not an image");
                  }
                  return bitmap;
                } finally {
                  // Closing in finally frees the stream whether decoding succeeds, returns null or
                  // throws.
                  in.close();
                }
              }
            })), Long.MAX_VALUE);
  }

  @Override
  public void requestThumbnail(Uri thumbnailUri, Callback<Uri, Bitmap> callback) {
    thumbnailRequester.request(thumbnailUri, callback);
  }

  @Override
  public void requestHqThumbnail(Uri thumbnailUri, Callback<Uri, Bitmap> callback) {
    hqThumbnailRequester.request(thumbnailUri, callback);
  }

  @Override
  public void requestAvatar(Uri avatarUri, Callback<Uri, Bitmap> callback) {
    avatarRequester.request(avatarUri, callback);
  }

  @Override
  public Requester<Uri, Bitmap> getThumbnailRequester() {
    return thumbnailRequester;
  }

  @Override
  public Requester<Uri, Bitmap> getAvatarRequester() {
    return avatarRequester;
  }

  @Override
  public Requester<Uri, Bitmap> getBrandingBannerRequester() {
    // Banners are reachable only through this getter, since no request method dispatches to them.
    return brandingBannerRequester;
  }
}
