/*
 * Drives a paged list of videos on top of ThumbnailPagedViewHelper, which handles loading pages
 * and thumbnails. This subclass supplies apply, which accepts playable videos or every video under
 * direct access, and the thumbnail URI of each video. For each page, onEntries collects the ids of
 * videos that could be music videos and sends them to musicClient in one batch; MusicCallback then
 * marks the confirmed ones in the adapter. A tap records an analytics event with the row position
 * and opens the watch page, and subclasses can override onVideoClick and onVideoLongClick to
 * change this.
 */
package com.google.anqroid.youtube.app.ui;

import static com.google.anqroid.youtube.core.utils.Preconditions.checkNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.Analytics.VideoCategory;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.MusicVideo;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.model.Video.State;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.ThumbnailPagedViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a {@link PagedView} for videos.
 */
public class VideoPagedViewHelper extends ThumbnailPagedViewHelper<Video, VideoListAdapter>
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  private final Analytics analytics;
  private final VideoCategory logCategory;
  private final Navigation navigation;
  /**
   * When true, apply accepts every video whatever its state.
   */
  private final boolean directAccess;
  /**
   * Passed to navigation.toWatch when a video is opened.
   */
  private final boolean authenticate;
  private final MusicClient musicClient;
  /**
   * Built once in the constructor around MusicCallback and reused for every page's music lookup.
   */
  private final ActivityCallback<List<String>, List<MusicVideo>> musicCallback;

  public VideoPagedViewHelper(Activity activity, Navigation navigation, PagedView list,
      VideoListAdapter adapter, Requester<GDataRequest, Page<Video>> requester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient, Analytics analytics,
      VideoCategory logCategory) {
    // Defaults directAccess to false.
    this(activity, navigation, list, adapter, requester, thumbnailRequester, musicClient, false,
        analytics, logCategory);
  }

  public VideoPagedViewHelper(Activity activity, Navigation navigation, PagedView list,
      VideoListAdapter adapter, Requester<GDataRequest, Page<Video>> requester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient, boolean directAccess,
      Analytics analytics, VideoCategory logCategory) {
    // Defaults authenticate to false.
    this(activity, navigation, list, adapter, requester, thumbnailRequester, musicClient,
        directAccess, false, analytics, logCategory);
  }

  public VideoPagedViewHelper(Activity activity, Navigation navigation, PagedView list,
      VideoListAdapter adapter, Requester<GDataRequest, Page<Video>> requester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient, boolean directAccess,
      boolean authenticate, Analytics analytics, VideoCategory logCategory) {
    super(activity, list, adapter, requester, thumbnailRequester);
    this.navigation = checkNotNull(navigation, "navigation may not be null");
    this.directAccess = directAccess;
    this.authenticate = authenticate;
    this.musicClient = checkNotNull(musicClient);
    musicCallback = new ActivityCallback<List<String>, List<MusicVideo>>(activity, new MusicCallback());
    this.analytics = checkNotNull(analytics, "analytics may not be null");
    this.logCategory = checkNotNull(logCategory, "logCategory may not be null");
    // Registers this helper as the list's click and long-click listener.
    list.setOnItemClickListener(this);
    list.setOnItemLongClickListener(this);
  }

  @Override
  public boolean apply(Video entry) {
    // Example: a video whose state is not PLAYABLE is rejected unless directAccess is true.
    return directAccess || entry.state == State.PLAYABLE;
  }

  @Override
  protected Uri extractThumbnailUri(Video video) {
    return video.thumbnailUri;
  }

  @Override
  protected void onEntries(GDataRequest request, List<Video> response) {
    // The base class handles the page first; the music lookup then uses the same entries.
    super.onEntries(request, response);
    // Find videos that could be music videos
    List<String> ids = new ArrayList<String>();
    for (Video video : response) {
      if (video.couldBeMusicVideo()) {
        ids.add(video.id);
      }
    }
    // No request is sent when the page has no candidates.
    if (!ids.isEmpty()) {
      musicClient.requestMusicVideos(ids, musicCallback);
    }
  }

  /**
   * Final, so subclasses change the tap behavior through onVideoClick instead.
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // Reads the item from the parent's adapter, so position counts in that adapter's numbering;
    // with a null parent it falls back to this helper's own adapter.
    Adapter adapter = parent != null ? parent.getAdapter() : this.adapter;
    Video video = (Video) adapter.getItem(position);
    // A null item is ignored, with no analytics event.
    if (video != null) {
      analytics.trackPlaySelectedEvent(logCategory, position);
      onVideoClick(v, video, position);
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
    Adapter adapter = parent != null ? parent.getAdapter() : this.adapter;
    Video video = (Video) adapter.getItem(position);
    if (video != null) {
      analytics.trackPlaySelectedEvent(logCategory, position);
      return onVideoLongClick(v, video);
    }
    // Returns true, consuming the long click, even when no video is found at that position.
    return true;
  }

  /**
   * Called when a video is clicked.
   * 
   * This implementation opens the watch page for the video, or could be
   * overridden to do something else instead.
   * 
   * @param v the clicked view
   * @param video the video
   * @param position the position of the clicked item
   */
  protected void onVideoClick(View v, Video video, int position) {
    navigation.toWatch(video.id, authenticate);
  }

  /**
   * Called when a video is long-clicked.
   * 
   * This implementation does nothing, but could be overridden to show a context
   * menu.
   * 
   * @param v the clicked view
   * @param video the video
   * @return true to consume the event
   */
  protected boolean onVideoLongClick(View v, Video video) {
    return true;
  }

  /**
   * Errors are only logged, leaving the videos unmarked; on success each returned id is flagged as
   * a music video in the adapter.
   */
  private class MusicCallback implements Callback<List<String>, List<MusicVideo>> {
    @Override
    public void onError(List<String> request, Exception exception) {
      L.w("MusicVideosRequester failed", exception);
    }

    @Override
    public void onResponse(List<String> request, List<MusicVideo> response) {
      for (MusicVideo video : response) {
        L.v(video.videoId + " is a music video");
        adapter.setIsMusicVideo(video.videoId);
      }
    }
  }
}
