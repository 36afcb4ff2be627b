/*
 * Pages through a list of playlists and fetches a thumbnail for each playlist as its page arrives.
 * The base helper loads and shows the entries; this subclass then asks the thumbnail requester
 * once per playlist and hands each result, or null on failure, to the adapter keyed by the
 * request's URI.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.adapter.PlaylistsAdapter;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.List;

public class PlaylistsPagedViewHelper extends PagedViewHelper<Playlist> {

  private final PlaylistsAdapter playlistsAdapter;
  private final ActivityCallback<GDataRequest, Bitmap> thumbnailCallback;
  private final Requester<GDataRequest, Bitmap> thumbnailsRequester;

  public PlaylistsPagedViewHelper(Activity activity, Navigation navigation, PagedView playlists,
      PlaylistsAdapter adapter,
      Requester<GDataRequest, Page<Playlist>> playlistsRequester,
      Requester<GDataRequest, Bitmap> thumbnailsRequester) {
    super(activity, playlists, adapter, playlistsRequester);
    // Checked at construction because onEntries calls this requester for every playlist of every
    // page.
    this.thumbnailsRequester = Preconditions.checkNotNull(thumbnailsRequester,
        "thumbnailsRequester may not be null");
    playlistsAdapter = adapter;
    thumbnailCallback = new ActivityCallback<GDataRequest, Bitmap>(activity,
        new ThumbnailCallback());
  }

  @Override
  protected void onEntries(GDataRequest request, List<Playlist> playlists) {
    super.onEntries(request, playlists);
    for (Playlist playlist : playlists) {
      // One request per playlist on the page, built from its content URI together with the last
      // page request; a page of 20 playlists issues 20 thumbnail requests.
      thumbnailsRequester.request(GDataRequest.create(playlist.contentUri, getLastRequest()),
          thumbnailCallback);
    }
  }

  private class ThumbnailCallback implements Callback<GDataRequest, Bitmap> {
    public void onResponse(GDataRequest request, Bitmap thumbnail) {
      playlistsAdapter.setThumbnail(request.uri, thumbnail);
    }

    public void onError(GDataRequest request, Exception exception) {
      // A failed fetch still reaches the adapter, as a null thumbnail for that URI.
      playlistsAdapter.setThumbnail(request.uri, null);
    }
  }
}
