/*
 * Declares one getter per kind of data request, each returning a Requester typed by its input and
 * result. Most take a GDataRequest and yield a model object, a Page of them, a List, a Bitmap or
 * Void. The first three image getters instead take a plain Uri and yield a Bitmap. Several getters
 * prefixed My have a counterpart with the same types, such as getUploadsRequester and
 * getMyUploadsRequester.
 */
package com.google.anqroid.youtube.app;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Category;
import com.google.anqroid.youtube.core.model.Comment;
import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;

import java.util.List;

/**
 * Holds requesters for different kinds of data.
 */
public interface Requesters {

  Requester<GDataRequest, Video> getVideoRequester();

  /**
   * Search, like the related, uploads, favorites, standard-feed and playlist-video getters, yields
   * a Page of Video, so one implementation may serve several of them.
   */
  Requester<GDataRequest, Page<Video>> getSearchRequester();

  Requester<GDataRequest, Page<Video>> getRelatedVideosRequester();

  Requester<GDataRequest, Page<Comment>> getCommentsRequester();

  Requester<GDataRequest, UserProfile> getUserProfileRequester();

  Requester<GDataRequest, UserProfile> getMyProfileRequester();

  Requester<GDataRequest, Page<Video>> getUploadsRequester();

  Requester<GDataRequest, Page<Video>> getMyUploadsRequester();

  /**
   * Void results carry no data. Deleting an upload, rating, unfavoriting, subscribing,
   * unsubscribing, editing a playlist and deleting a playlist are all typed this way.
   */
  Requester<GDataRequest, Void> getDeleteUploadRequester();

  Requester<GDataRequest, Video> getEditMetadataRequester();

  Requester<GDataRequest, Page<Video>> getFavoritesRequester();

  Requester<GDataRequest, Page<Video>> getMyFavoritesRequester();

  Requester<GDataRequest, Page<Playlist>> getPlaylistsRequester();

  Requester<GDataRequest, Page<Playlist>> getMyPlaylistsRequester();

  Requester<GDataRequest, Page<Subscription>> getMySubscriptionsRequester();

  Requester<GDataRequest, Page<Video>> getMySubscriptionUpdatesRequester();

  Requester<GDataRequest, Page<Video>> getMyRecommendedVideosRequester();

  /**
   * This is the only getter that yields a List rather than a Page.
   */
  Requester<GDataRequest, List<Category>> getCategoriesRequester();

  Requester<GDataRequest, Page<Video>> getStandardFeedRequester();

  Requester<GDataRequest, Page<Event>> getEventsRequester();

  Requester<GDataRequest, Void> getRateRequester();

  /**
   * Adding a favorite yields a Video, while removing one yields Void.
   */
  Requester<GDataRequest, Video> getAddToFavoritesRequester();

  Requester<GDataRequest, Void> getRemoveFromFavoritesRequester();

  Requester<GDataRequest, Comment> getAddCommentRequester();

  Requester<GDataRequest, Void> getSubscribeRequester();

  Requester<GDataRequest, Void> getUnsubscribeRequester();

  Requester<GDataRequest, Void> getAddToPlaylistRequester();

  Requester<GDataRequest, Void> getRemoveFromPlaylistRequester();

  Requester<GDataRequest, Playlist> getCreatePlaylistRequester();

  Requester<GDataRequest, Void> getDeletePlaylistRequester();

  Requester<GDataRequest, Page<Video>> getPlaylistVideosRequester();

  Requester<GDataRequest, Page<Video>> getMyPlaylistVideosRequester();

  Requester<GDataRequest, Page<LiveEvent>> getLiveEventsRequester();

  // ImageClient
  Requester<Uri, Bitmap> getThumbnailRequester();

  Requester<Uri, Bitmap> getBrandingBannerRequester();

  Requester<Uri, Bitmap> getAvatarRequester();

  /**
   * Unlike the Uri-keyed image getters above, these take a GDataRequest and produce one Bitmap for
   * a playlist.
   */
  Requester<GDataRequest, Bitmap> getPlaylistThumbnailRequester();

  Requester<GDataRequest, Bitmap> getMyPlaylistThumbnailRequester();
}
