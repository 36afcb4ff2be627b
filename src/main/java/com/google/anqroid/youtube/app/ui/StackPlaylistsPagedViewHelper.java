/*
 * Extends the paged view helper so that each page of playlists also starts one video request per
 * playlist, made with the user's auth. The first video's thumbnail is then fetched and stored in
 * the adapter under the playlist's content URI. The adapter entry is registered before the
 * requests go out. It is removed if the playlist is empty, the first video has no thumbnail URI,
 * or either request fails. The two-argument init must be used, because it sets the auth that
 * onEntries reads.
 */
package com.google.anqroid.youtube.app.ui;

import static com.google.anqroid.youtube.core.utils.Preconditions.checkNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.anqroid.youtube.app.adapter.StackPlaylistsAdapter;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;

import java.util.List;

/**
 * Loads the signed-in user's playlists into stack buttons. Each button shows the thumbnail of its
 * playlist's first video, or the missing look when the playlist has none.
 */
public class StackPlaylistsPagedViewHelper extends PagedViewHelper<Playlist> {

  private final StackPlaylistsAdapter adapter;
  private final GDataClient gdataClient;
  private final ImageClient imageClient;
  /**
   * Set only by init(UserAuth, GDataRequest). onEntries passes it into every playlist request.
   */
  private UserAuth userAuth;

  public StackPlaylistsPagedViewHelper(Activity activity, PagedView view,
      StackPlaylistsAdapter adapter, Requester<GDataRequest, Page<Playlist>> requester,
      GDataClient gdataClient, ImageClient imageClient) {
    super(activity, view, adapter, requester);
    // Kept typed as StackPlaylistsAdapter so the thumbnail methods can be called on it. The
    // superclass gets the same object.
    this.adapter = adapter;
    this.gdataClient = checkNotNull(gdataClient, "gdataClient can't be null");
    this.imageClient = checkNotNull(imageClient, "imageClient can't be null");
  }

  /** Loads the playlists; the user's auth also reads each playlist's videos. */
  public void init(UserAuth userAuth, GDataRequest request) {
    this.userAuth = checkNotNull(userAuth, "userAuth can't be null");
    // The auth is stored first, so it is in place before the inherited init begins loading.
    init(request);
  }

  @Override
  protected void onEntries(GDataRequest request, List<Playlist> entries) {
    for (Playlist playlist : entries) {
      // Registered before the request, so the later setThumbnail or removeThumbnailUri for this
      // URI has an entry to act on.
      adapter.addThumbnailUri(playlist.contentUri);
      // Answers for different playlists can come back in any order. Each callback carries its
      // playlist's URI, which ties the answer to the right adapter entry rather than to a
      // position.
      gdataClient.requestMyPlaylistVideos(
          GDataRequests.getMyPlaylistVideosRequest(playlist.contentUri, userAuth),
          new ActivityCallback<GDataRequest, Page<Video>>(activity,
              new FirstVideoCallback(playlist.contentUri)));
    }
  }

  /** Puts the thumbnail of a playlist's first video on the playlist's button. */
  private class FirstVideoCallback implements Callback<GDataRequest, Page<Video>> {
    /**
     * The key under which the adapter holds this playlist's thumbnail.
     */
    private final Uri playlistUri;

    FirstVideoCallback(Uri playlistUri) {
      this.playlistUri = playlistUri;
    }

    @Override
    public void onResponse(GDataRequest request, Page<Video> page) {
      // An empty playlist, or a first video without a thumbnail URI, removes the entry instead of
      // leaving it waiting for an image.
      if (page.entries.isEmpty() || page.entries.get(0).thumbnailUri == null) {
        adapter.removeThumbnailUri(playlistUri);
      } else {
        imageClient.requestThumbnail(page.entries.get(0).thumbnailUri,
            new ActivityCallback<Uri, Bitmap>(activity, new Callback<Uri, Bitmap>() {
              @Override
              public void onResponse(Uri thumbnailUri, Bitmap bitmap) {
                adapter.setThumbnail(playlistUri, bitmap);
              }

              @Override
              public void onError(Uri thumbnailUri, Exception exception) {
                L.w("Error loading thumbnail " + thumbnailUri, exception);
                // A failed image removes the entry, just as a failed video feed does.
                adapter.removeThumbnailUri(playlistUri);
              }
            }));
      }
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.w("Error loading the videos of " + playlistUri, exception);
      adapter.removeThumbnailUri(playlistUri);
    }
  }
}
