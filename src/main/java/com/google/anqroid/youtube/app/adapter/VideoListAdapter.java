/*
 * Binds each video row through a holder stored as the row's tag, so the child views are looked up
 * once per inflated row and reused as the list recycles it. Each bind sets every field and every
 * visibility from the video and from two lookups: the optional source map given at creation and a
 * set of ids marked as music videos. Both lookups are read at bind time, so an entry added later
 * shows when the row is next drawn; marking a new id also asks the list to redraw.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.ContextualMenu;
import com.google.anqroid.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Util;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Rows of videos: thumbnail, duration, title, owner, view count, where the video came from, a
 * music mark, and why it can't be played when it can't. With a contextual menu, each row has a
 * button that opens it for that video.
 */
public class VideoListAdapter extends ThumbnailArrayListAdapter<Video> {

  private final LayoutInflater inflater;
  private final Resources res;
  private final ContextualMenu<Video> contextualMenu;
  /** Video id to the string id naming where the video came from; may be null. */
  private final Map<String, Integer> videoSources;
  /**
   * Ids marked by setIsMusicVideo; emptied together with the items by clear.
   */
  private final Set<String> musicVideoIds = new HashSet<String>();

  protected VideoListAdapter(Context context, ContextualMenu<Video> contextualMenu,
      Map<String, Integer> videoSources) {
    this.inflater = LayoutInflater.from(context);
    this.res = context.getResources();
    this.contextualMenu = contextualMenu;
    this.videoSources = videoSources;
  }

  public static VideoListAdapter create(Context context) {
    return new VideoListAdapter(context, null, null);
  }

  public static VideoListAdapter create(Context context, ContextualMenu<Video> contextualMenu) {
    return new VideoListAdapter(context, contextualMenu, null);
  }

  /** The map labels videos by id with a string id; it may change while the list shows. */
  public static VideoListAdapter create(Context context, Map<String, Integer> videoSources) {
    return new VideoListAdapter(context, null, videoSources);
  }

  /** Marks the video, wherever it is in the list, as a music video. */
  public void setIsMusicVideo(String videoId) {
    // Set.add is false for an id already marked, so repeating a mark doesn't redraw the list.
    if (musicVideoIds.add(videoId)) {
      notifyDataSetChanged();
    }
  }

  @Override
  public void clear() {
    // Marks are dropped with the items, so a reloaded list starts with none.
    musicVideoIds.clear();
    super.clear();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row already carries the holder it was given when it was inflated.
    View view = convertView;
    if (view == null) {
      view = inflater.inflate(R.layout.video_list_row, parent, false);
      view.setTag(new ViewHolder(view));
    }
    ((ViewHolder) view.getTag()).bind(getItem(position));
    return view;
  }

  private final class ViewHolder {
    private final ImageView thumbnail;
    private final TextView duration;
    private final TextView title;
    private final TextView owner;
    private final TextView viewCount;
    private final TextView source;
    private final View musicMark;
    private final TextView explanation;
    private final View more;

    ViewHolder(View view) {
      thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
      duration = (TextView) view.findViewById(R.id.duration);
      title = (TextView) view.findViewById(R.id.video_title);
      owner = (TextView) view.findViewById(R.id.owner);
      viewCount = (TextView) view.findViewById(R.id.view_count);
      source = (TextView) view.findViewById(R.id.source);
      musicMark = view.findViewById(R.id.music_mark);
      explanation = (TextView) view.findViewById(R.id.unplayable_explanation);
      more = view.findViewById(R.id.more);
    }

    void bind(Video video) {
      // getThumbnail comes from the parent adapter; while it gives null the row shows the
      // placeholder, which also replaces the previous video's picture on a recycled row.
      Bitmap bitmap = getThumbnail(video.thumbnailUri);
      if (bitmap != null) {
        thumbnail.setImageBitmap(bitmap);
      } else {
        thumbnail.setImageResource(R.drawable.live_event_thumbnail_placeholder);
      }
      duration.setText(Util.secondsToString(video.duration));
      // A duration of 0 or less hides the field.
      duration.setVisibility(video.duration > 0 ? View.VISIBLE : View.GONE);
      title.setText(video.title);
      owner.setText(video.owner);
      boolean playable = video.state == Video.State.PLAYABLE;
      // The view count both picks the plural form and fills the number into the text.
      viewCount.setText(res.getQuantityString(R.plurals.video_view_count, video.viewCount,
          video.viewCount));
      viewCount.setVisibility(playable ? View.VISIBLE : View.GONE);
      // Playable rows show the view count and other rows show the state's explanation instead, so
      // the two never show together.
      explanation.setText(playable ? null : res.getString(video.state.explanationId));
      explanation.setVisibility(playable ? View.GONE : View.VISIBLE);
      // A label shows only when a map was given and it holds the video's id.
      Integer sourceId = videoSources != null ? videoSources.get(video.id) : null;
      source.setText(sourceId != null ? res.getString(sourceId) : null);
      source.setVisibility(sourceId != null ? View.VISIBLE : View.GONE);
      musicMark.setVisibility(musicVideoIds.contains(video.id) ? View.VISIBLE : View.GONE);
      // Without a menu the button is hidden, so rows from the create methods that take no menu
      // show no button.
      if (contextualMenu != null) {
        more.setVisibility(View.VISIBLE);
        contextualMenu.attachToView(more, video);
      } else {
        more.setVisibility(View.GONE);
      }
    }
  }
}
