/*
 * Shows playlists as rows with a title, a pluralized video count, an optional thumbnail and an
 * optional "more" toolbar. Thumbnails are held in a map keyed by playlist content uri. Adding a
 * playlist seeds its uri with a shared placeholder, setThumbnail replaces entries only for uris
 * already in the map, and clear empties the map together with the items. getView reads the map on
 * every bind, so a new thumbnail appears after the change notification.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.StackBitmapBlender;
import com.google.anqroid.youtube.app.ui.ToolbarHelper;
import com.google.anqroid.youtube.core.adapter.ArrayListAdapter;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;

public class PlaylistsAdapter extends ArrayListAdapter<Playlist> {

  private final LayoutInflater layoutInflater;
  private final Resources res;
  /**
   * The keys are exactly the uris of added playlists, and setThumbnail relies on that to ignore
   * unknown uris. Two playlists with the same uri share one entry.
   */
  private final Map<Uri, Bitmap> thumbnails;
  private final ToolbarHelper<Playlist> itemToolbar;
  private final Bitmap stackPlaceholder;
  private final Bitmap missingThumbnail;

  public PlaylistsAdapter(Context context, ToolbarHelper<Playlist> toolbar) {
    layoutInflater = LayoutInflater.from(context);
    res = context.getResources();
    thumbnails = new HashMap<Uri, Bitmap>();
    itemToolbar = toolbar;
    // A single placeholder instance is created once and shared by every playlist still waiting for
    // a thumbnail.
    stackPlaceholder = StackBitmapBlender.generatePlaceholder(res);
    // It is decoded once, so getView can recognise it by reference comparison.
    missingThumbnail = BitmapFactory.decodeResource(res,
        R.drawable.ic_missing_playlist_thumbnail);
  }

  public PlaylistsAdapter(Context context) {
    this(context, null);
  }

  @Override
  protected void internalAdd(Playlist item) {
    Preconditions.checkNotNull(item);
    // Seeding the entry first makes later setThumbnail calls for this uri take effect and shows
    // the placeholder meanwhile.
    thumbnails.put(item.contentUri, stackPlaceholder);
    super.internalAdd(item);
  }

  @Override
  public void clear() {
    // Emptying the map makes late thumbnails for removed playlists be ignored.
    thumbnails.clear();
    super.clear();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Playlist playlist = getItem(position);
    ViewHolder holder;

    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.library_playlist_list_row,
          parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }
    holder = (ViewHolder) convertView.getTag();

    holder.title.setText(playlist.title);
    // Views missing from the layout come back null from findViewById, so the size and thumbnail
    // are filled only when present.
    if (holder.size != null) {
      // The count chooses the plural form and is also the format argument, so a size of 1 gives
      // the singular text with "1".
      holder.size.setText(res.getQuantityString(R.plurals.videos_N, playlist.size,
          playlist.size));
    }

    if (holder.thumbnail != null) {
      Bitmap thumbImage = thumbnails.get(playlist.contentUri);
      if (thumbImage != null) {
        // The missing image is centered without scaling, while real thumbnails and the placeholder
        // are cropped to fill the view.
        holder.thumbnail.setScaleType(thumbImage == missingThumbnail ?
            ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP);
        holder.thumbnail.setImageBitmap(thumbImage);
      }
    }

    // The toolbar is attached again on each bind because a recycled row may now show another
    // playlist.
    if (itemToolbar != null) {
      holder.more.setClickable(true);
      holder.more.setVisibility(View.VISIBLE);
      itemToolbar.attachToView(holder.more, playlist);
    }

    return convertView;
  }

  /**
   * Sets the new thumbnail for playlist represented by {@link Uri}. The
   * {@code playlistUri} must match the ones that were set when calling
   * {@link #add(Playlist)}.
   *
   * @param playlistUri the playlist's content uri.
   * @param thumbnail the thumbnail.
   */
  public void setThumbnail(Uri playlistUri, Bitmap thumbnail) {
    if (thumbnails.containsKey(playlistUri)) {
      // A null thumbnail is stored as the missing image, so the row shows that image rather than
      // staying on the placeholder.
      thumbnails.put(playlistUri, thumbnail == null ? missingThumbnail : thumbnail);
      notifyDataSetChanged();
    }
  }

  private static class ViewHolder {
    public final TextView title;
    public final TextView size;
    public final ImageView thumbnail;
    public final ImageView more;

    public ViewHolder(View view) {
      title = (TextView) view.findViewById(R.id.avatar_thumb_title);
      size = (TextView) view.findViewById(R.id.playlist_size);
      thumbnail = (ImageView) view.findViewById(R.id.avatar_thumb_image);
      more = (ImageView) view.findViewById(R.id.more);
    }
  }
}
