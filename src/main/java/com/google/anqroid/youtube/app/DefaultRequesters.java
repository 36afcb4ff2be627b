/*
 * Supplies the app's data requesters by exposing those held by DefaultGDataClient and adding image
 * and playlist-thumbnail requesters. Many getters return the same shared requester.
 * videosRequester backs related videos, uploads, favorites, the standard feed and playlist videos,
 * and myVideosRequester backs several "My" getters, so the GDataRequest passed in decides what is
 * fetched. The image getters delegate to the ImageClient given at construction. init creates the
 * two playlist-thumbnail requesters, and until it runs their getters return null.
 */
package com.google.anqroid.youtube.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.app.ui.StackBitmapBlender;
import com.google.anqroid.youtube.core.async.BitmapBlendRequester;
import com.google.anqroid.youtube.core.async.DeviceAuthorizer;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.PlaylistThumbnailRequester;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.DefaultGDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.http.GDataRequestConverter;
import com.google.anqroid.youtube.core.converter.http.HttpMethod;
import com.google.anqroid.youtube.core.model.Category;
import com.google.anqroid.youtube.core.model.Comment;
import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpClient;

/**
 * Default implementation for Requesters.
 */
public final class DefaultRequesters extends DefaultGDataClient implements Requesters {

  /**
   * Required at construction and used by init and the image getters. Its thumbnail requester feeds
   * both playlist-thumbnail requesters.
   */
  private final ImageClient imageClient;
  /**
   * Both are assigned only in init, so they stay null until init has run. The first is built over
   * videosRequester and the second over myVideosRequester.
   */
  private Requester<GDataRequest, Bitmap> playlistThumbnailRequester;
  private Requester<GDataRequest, Bitmap> myPlaylistThumbnailRequester;

  public DefaultRequesters(Context context, Executor executor,
      HttpClient httpClient, Clock clock, XmlParser xmlParser, boolean mayPlay720P,
      ImageClient imageClient) {
    super(context, executor, httpClient, clock, xmlParser, mayPlay720P);
    // A null imageClient is rejected here rather than when init or an image getter first
    // dereferences it.
    this.imageClient = Preconditions.checkNotNull(imageClient, "imageClient can't be null");
  }

  @Override
  public void init(DeviceAuthorizer deviceAuthorizer, UserAuthorizer userAuthorizer,
      AtomicReference<String> usernameGetter, String revShareClientId) {
    // Base setup runs before the lines below, which replace gdataRequestGetConverter and read the
    // inherited videosRequester and myVideosRequester.
    super.init(deviceAuthorizer, userAuthorizer, usernameGetter, revShareClientId);
    // The GET converter is rebuilt with the device authorizer passed to init and the inherited
    // uriRewriter.
    this.gdataRequestGetConverter =
        new GDataRequestConverter(HttpMethod.GET, deviceAuthorizer, uriRewriter);
    // Both thumbnail requesters share one image requester but list videos through different page
    // requesters, videosRequester here and myVideosRequester below.
    playlistThumbnailRequester = createPlaylistThumbnailRequester(
        imageClient.getThumbnailRequester(), videosRequester);
    myPlaylistThumbnailRequester = createPlaylistThumbnailRequester(
        imageClient.getThumbnailRequester(), myVideosRequester);
  }

  @Override
  public Requester<GDataRequest, Video> getVideoRequester() {
    return videoRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getRelatedVideosRequester() {
    // Related videos, uploads, favorites, the standard feed and playlist videos all return this
    // one requester; only the GDataRequest callers pass differs.
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Comment>> getCommentsRequester() {
    return commentsRequester;
  }

  @Override
  public Requester<GDataRequest, UserProfile> getUserProfileRequester() {
    return userProfileRequester;
  }

  @Override
  public Requester<GDataRequest, UserProfile> getMyProfileRequester() {
    return myProfileRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getUploadsRequester() {
    return videosRequester;
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getMyUploadsRequester() {
    // Unlike getUploadsRequester, this returns the separate myUploadsRequester rather than the
    // shared videos requester.
    return myUploadsRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getDeleteUploadRequester() {
    return deleteUploadRequester;
  }

  @Override
  public Requester<GDataRequest, Video> getEditMetadataRequester() {
    return editMetadataRequester;
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getFavoritesRequester() {
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getMyFavoritesRequester() {
    // The my-favorites, subscription-updates, recommended and my-playlist-videos getters all share
    // myVideosRequester.
    return myVideosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Playlist>> getPlaylistsRequester() {
    return playlistPageRequester;
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Playlist>> getMyPlaylistsRequester() {
    return myPlaylistPageRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Subscription>> getMySubscriptionsRequester() {
    return mySubscriptionsRequester;
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getMySubscriptionUpdatesRequester() {
    return myVideosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getMyRecommendedVideosRequester() {
    return myVideosRequester;
  }

  @Deprecated
  @Override
  public Requester<GDataRequest, List<Category>> getCategoriesRequester() {
    return categoriesRequester;
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getStandardFeedRequester() {
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Event>> getEventsRequester() {
    return eventsRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getRateRequester() {
    return rateRequester;
  }

  @Override
  public Requester<GDataRequest, Video> getAddToFavoritesRequester() {
    return addToFavoritesRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getRemoveFromFavoritesRequester() {
    return removeFromFavoritesRequester;
  }

  @Override
  public Requester<GDataRequest, Comment> getAddCommentRequester() {
    return addCommentRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getSubscribeRequester() {
    return subscribeRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getUnsubscribeRequester() {
    return unsubscribeRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getAddToPlaylistRequester() {
    return addToPlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getRemoveFromPlaylistRequester() {
    return removeFromPlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Playlist> getCreatePlaylistRequester() {
    return createPlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getDeletePlaylistRequester() {
    return deletePlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getPlaylistVideosRequester() {
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getMyPlaylistVideosRequester() {
    return myVideosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<LiveEvent>> getLiveEventsRequester() {
    return liveEventsRequester;
  }

  @Override
  public Requester<Uri, Bitmap> getThumbnailRequester() {
    // Each call asks the ImageClient again instead of caching a field. The banner and avatar
    // getters work the same way.
    return imageClient.getThumbnailRequester();
  }

  @Override
  public Requester<Uri, Bitmap> getBrandingBannerRequester() {
    return imageClient.getBrandingBannerRequester();
  }

  @Override
  public Requester<Uri, Bitmap> getAvatarRequester() {
    return imageClient.getAvatarRequester();
  }

  @Override
  public Requester<GDataRequest, Bitmap> getPlaylistThumbnailRequester() {
    // This is null until init has run, and so is the requester in the next getter.
    return playlistThumbnailRequester;
  }

  @Override
  public Requester<GDataRequest, Bitmap> getMyPlaylistThumbnailRequester() {
    return myPlaylistThumbnailRequester;
  }

  /**
   * Creates a requester to fetch a playlist thumbnail, given a bitmap requester and a playlist
   * videos requester.
   */
  private Requester<GDataRequest, Bitmap> createPlaylistThumbnailRequester(
      Requester<Uri, Bitmap> bitmapRequester, Requester<GDataRequest, Page<Video>> playlistRequester) {
    // Combines the image requester with a StackBitmapBlender, built from the context's resources,
    // into a requester that turns a list of Uris into one Bitmap.
    Requester<List<Uri>, Bitmap> bitmapBlendRequester = new BitmapBlendRequester(
        bitmapRequester, new StackBitmapBlender(context.getResources()));
    // PlaylistThumbnailRequester takes a playlist GDataRequest and reaches the blend step through
    // the given page-of-videos requester. Choosing which Uris to blend is left to that class.
    Requester<GDataRequest, Bitmap> requester =
        new PlaylistThumbnailRequester(playlistRequester, bitmapBlendRequester);
    // The composed chain is returned wrapped by the inherited newAsyncRequester, not as built.
    return newAsyncRequester(requester);
  }

}
