/*
 * Lists music videos in a platform ArrayAdapter and marks the track whose id matches nowPlayingId
 * with an icon. setCurrentlyPlayingVideo stores that id and asks the list to rebind, which moves
 * the icon to the new row. Each row shows a display name built according to the constructor flag
 * and the duration formatted by Util.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.MusicVideo;
import com.google.anqroid.youtube.core.utils.Util;

public class MusicVideoListAdapter extends ArrayAdapter<MusicVideo> {

  /**
   * This is null until a video is set, and equals(null) is false, so no row shows the icon at
   * first.
   */
  private String nowPlayingId;
  private final LayoutInflater layoutInflater;
  private final boolean hideArtistName;

  public MusicVideoListAdapter(Context context, boolean hideArtistName) {
    // The layout given to the base class is the same one getView inflates, because getView is
    // overridden here.
    super(context, R.layout.music_routine_video_list_row);
    this.layoutInflater = LayoutInflater.from(context);
    this.hideArtistName = hideArtistName;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.music_routine_video_list_row, parent,
          false);
      holder = new Holder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    MusicVideo video = getItem(position);
    holder.information.setText(getTrackDisplayName(video));
    holder.length.setText(Util.secondsToString(video.duration));
    // Visibility is set both ways on every bind, so a recycled row loses an icon it showed for
    // another track.
    holder.nowPlayingIcon.setVisibility(video.trackId.equals(nowPlayingId) ?
        View.VISIBLE : View.GONE);

    return convertView;
  }

  public void setCurrentlyPlayingVideo(MusicVideo video) {
    // Only the id is kept; rows compare it with their own trackId when they are next bound.
    this.nowPlayingId = video.trackId;
    notifyDataSetChanged();
  }

  private String getTrackDisplayName(MusicVideo video) {
    // With the flag off, artist "A" and track "B" give "A - B". With it on, only "B" is shown.
    return hideArtistName ? video.trackName : video.artistName + " - "
        + video.trackName;
  }

  private static class Holder {
    public final TextView information;
    public final TextView length;
    public final View nowPlayingIcon;

    public Holder(View view) {
      information = (TextView) view.findViewById(R.id.music_routine_track_info);
      length = (TextView) view.findViewById(R.id.music_routine_track_length);
      nowPlayingIcon = view.findViewById(R.id.music_routine_now_playing);
    }
  }

}
