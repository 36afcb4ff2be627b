/*
 * Declares GData operations as asynchronous calls. Every method except evictMyUploads takes a
 * GDataRequest and a Callback keyed by that same request type and returns nothing, so each outcome
 * arrives only through the callback. Results include single videos, playlists, profiles, streams
 * and live events, pages of videos, playlists and live events, a category list, branding and a
 * Uri.
 */
package com.google.anqroid.youtube.core.client;

import android.net.Uri;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.model.Branding;
import com.google.anqroid.youtube.core.model.Category;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.model.VideoStreams;

import java.util.List;

public interface GDataClient {

  /**
   * Lets code obtain a GDataClient from an object that holds one, without constructing the client
   * itself.
   */
  public interface Provider {
    GDataClient getGDataClient();
  }

  void requestMyUploads(GDataRequest request, Callback<GDataRequest, Page<Video>> callback);

  void requestMySubscriptionUpdates(GDataRequest request,
      Callback<GDataRequest, Page<Video>> callback);

  void requestMyFavorites(GDataRequest request, Callback<GDataRequest, Page<Video>> callback);

  void requestPlaylistVideos(GDataRequest request, Callback<GDataRequest, Page<Video>> callback);

  void requestMyPlaylistVideos(GDataRequest request, Callback<GDataRequest, Page<Video>> callback);

  void requestMyPlaylists(GDataRequest request, Callback<GDataRequest, Page<Playlist>> callback);

  void requestMyPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback);

  void requestPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback);

  /**
   * The only member with no request or callback: it takes no arguments and returns nothing.
   */
  void evictMyUploads();

  void requestMyVideo(GDataRequest request, Callback<GDataRequest, Video> callback);

  void requestVideo(GDataRequest request, Callback<GDataRequest, Video> callback);

  void requestMyProfile(GDataRequest request, Callback<GDataRequest, UserProfile> callback);

  void requestUserProfile(GDataRequest request, Callback<GDataRequest, UserProfile> callback);

  void requestMyStreams(GDataRequest request, Callback<GDataRequest, VideoStreams> callback);

  void requestStreams(GDataRequest request, Callback<GDataRequest, VideoStreams> callback);

  void requestStandardFeed(GDataRequest request, Callback<GDataRequest, Page<Video>> callback);

  void requestCategories(GDataRequest request, Callback<GDataRequest, List<Category>> callback);

  void requestBranding(GDataRequest request, Callback<GDataRequest, Branding> callback);

  void requestLiveEvents(GDataRequest request, Callback<GDataRequest, Page<LiveEvent>> callback);
  
  void requestLiveEvent(GDataRequest request, Callback<GDataRequest, LiveEvent> callback);
  
  /**
   * Reports a Uri rather than a model object through its callback.
   */
  void requestUploadDestination(GDataRequest request, Callback<GDataRequest, Uri> callback);

  /**
   * Reports a Video through the callback, like requestVideo and requestMyVideo.
   */
  void editMetadata(GDataRequest request, Callback<GDataRequest, Video> callback);

}
