package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.adapter.ArrayListAdapter;
import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.Event.Action;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.TimeUtil;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class EventListAdapter extends ArrayListAdapter<Event> {

  /**
   * Icon resource for each action. getView unboxes the looked up value, so an action missing here
   * makes getView throw a NullPointerException.
   */
  private static final Map<Action, Integer> iconsMap;

  static {
    Map<Action, Integer> map = new EnumMap<Action, Integer>(Action.class);
    map.put(Action.FRIEND_ADDED, R.drawable.ic_activity_favorite);
    map.put(Action.USER_SUBSCRIPTION_ADDED, R.drawable.ic_activity_subscription);
    map.put(Action.VIDEO_COMMENTED, R.drawable.ic_activity_comment);
    map.put(Action.VIDEO_FAVORITED, R.drawable.ic_activity_warm);
    map.put(Action.VIDEO_SHARED, R.drawable.ic_activity_share);
    map.put(Action.VIDEO_UPLOADED, R.drawable.ic_activity_video);
    map.put(Action.VIDEO_RATED, R.drawable.ic_activity_rating);

    // Wrapped unmodifiable after filling, so the shared static map cannot change later.
    iconsMap = Collections.unmodifiableMap(map);
  }

  private final LayoutInflater layoutInflater;
  private final Resources resources;

  /**
   * Loaded videos by identifier. A video is added using
   * {@link #addVideo(Video)} and retrieved using {@link #getVideo(String)}.
   * A {@code null} value marks a video that was not found.
   */
  private final HashMap<String, Video> videos;

  public EventListAdapter(Context context) {
    layoutInflater = LayoutInflater.from(context);
    resources = context.getResources();
    videos = new HashMap<String, Video>();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Event event = getItem(position);

    ViewHolder holder;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.yorku_event_list_row,
          parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // The action's string resource is a format string taking the event subject as its argument.
    holder.title.setText(resources.getString(event.action.stringId,
        event.subject));

    // Channel targets are shown as text directly; any other target is a video id looked up in
    // videos.
    if (event.targetIsChannel()) {
      holder.target.setVisibility(View.VISIBLE);
      holder.targetNotFound.setVisibility(View.GONE);
      holder.target.setText(event.target);
    } else {
      // Three states: no key means the video is not loaded yet, a null value means it was not
      // found, and otherwise its title is shown.
      if (videos.containsKey(event.target)) {
        Video video = videos.get(event.target);
        if (video == null) {
          // The video was marked as not found
          convertView.setFocusable(false);
          convertView.setClickable(false);
          holder.target.setVisibility(View.GONE);
          holder.targetNotFound.setVisibility(View.VISIBLE);
        } else {
          holder.targetNotFound.setVisibility(View.GONE);
          holder.target.setVisibility(View.VISIBLE);
          holder.target.setText(videos.get(event.target).title);
        }
      } else {
        // The video was not loaded yet
        holder.target.setText(null);
        holder.target.setVisibility(View.VISIBLE);
        holder.targetNotFound.setVisibility(View.GONE);
      }
    }

    holder.icon.setImageResource(iconsMap.get(event.action));
    holder.timeAgo.setText(
        TimeUtil.getTimeAgoString(event.when, resources));

    return convertView;
  }

  /**
   * Adds a video to this adapter. Upcoming calls to {@link #getVideo(String)}
   * will return this video for its identifier. If there has been video with the
   * same identifier it will be replaced.
   *
   * @param video the video to add.
   */
  public void addVideo(Video video) {
    // Keyed by video id; a later video with the same id replaces the earlier entry or a not-found
    // mark. The list is redrawn so rows waiting for this id pick up the title.
    Preconditions.checkNotNull(video, "video can't be null");
    videos.put(video.id, video);
    notifyDataSetChanged();
  }

  /**
   * Marks the video with given {@code videoId} as not found. Subsequent call to
   * {@link #getVideo(String)} with the same identifier returns null.
   * 
   * @param videoId the video ID.
   */
  public void addNotFoundVideo(String videoId) {
    // Stores null under the id rather than removing it, so getView can tell not found from not yet
    // loaded.
    videos.put(videoId, null);
    notifyDataSetChanged();
  }

  /**
   * Returns the video with given {@code videoId} or {@code null} if no such id.
   * The returned value depends on previous call to {@link #addVideo(Video)} and
   * {@link #addNotFoundVideo(String)}.
   * 
   * @param videoId the video identifier.
   * @return the video associated to the id or null.
   */
  public Video getVideo(String videoId) {
    // Returns null both for an id never added and for one marked not found.
    return videos.get(videoId);
  }

  /**
   * Viewholder pattern for event list.
   */
  private static class ViewHolder {

    public final TextView title;
    public final TextView target;
    /** For target not found */
    public final TextView targetNotFound;
    public final ImageView icon;
    public final TextView timeAgo;

    public ViewHolder(View view) {
      title = (TextView) view.findViewById(R.id.avatar_thumb_title);
      target = (TextView) view.findViewById(R.id.yorku_event_target);
      targetNotFound =
          (TextView) view.findViewById(R.id.yorku_event_target_not_found);
      icon = (ImageView) view.findViewById(R.id.yorku_event_icon);
      timeAgo = (TextView) view.findViewById(R.id.yorku_event_time_ago);
    }
  }

}
