/*
 * Presents playlists as grid items, each holding a StackButton with the title and a thumbnail from
 * the inherited thumbnail store. Each constructor sets at most one of two optional item actions: a
 * toolbar attached to the "more" image, or a contextual menu attached to the button's anchor view.
 * getView rebinds text, thumbnail and the anchor on every call, because the row may be a recycled
 * one.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.ContextualMenu;
import com.google.anqroid.youtube.app.ui.StackButton;
import com.google.anqroid.youtube.app.ui.ToolbarHelper;
import com.google.anqroid.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.anqroid.youtube.core.model.Playlist;

/**
 * This adapter presents playlists as stack buttons. It works with
 * playlist thumbnails using {@link ThumbnailArrayListAdapter}.
 */
public class StackPlaylistsAdapter extends ThumbnailArrayListAdapter<Playlist> {

  private final LayoutInflater layoutInflater;
  private final ContextualMenu<Playlist> contextualMenu;
  private final ToolbarHelper<Playlist> itemToolbar;

  /**
   * Only the toolbar is kept, so the contextual-menu anchor is hidden on every row.
   */
  public StackPlaylistsAdapter(Context context, ToolbarHelper<Playlist> itemToolbar) {
    layoutInflater = LayoutInflater.from(context);
    this.itemToolbar = itemToolbar;
    contextualMenu = null;
  }

  /**
   * Only the contextual menu is kept, so the toolbar branch in getView never runs.
   */
  public StackPlaylistsAdapter(Context context, ContextualMenu<Playlist> contextualMenu) {
    layoutInflater = LayoutInflater.from(context);
    this.contextualMenu = contextualMenu;
    itemToolbar = null;
  }

  public StackPlaylistsAdapter(Context context) {
    // The cast tells the compiler which two-argument constructor null is meant for; without it the
    // call is ambiguous.
    this(context, (ToolbarHelper<Playlist>) null);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Playlist playlist = getItem(position);
    ViewHolder holder;

    if (convertView == null) {
      convertView = layoutInflater
          .inflate(R.layout.tvplus_menu_grid_item, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }
    holder = (ViewHolder) convertView.getTag();

    holder.stackButton.setText(playlist.title);
    // If the uri is not known to the thumbnail store, the button shows its missing state instead
    // of an image.
    if (containsThumbnailUri(playlist.contentUri)) {
      holder.stackButton.setThumbnail(getThumbnail(playlist.contentUri));
    } else {
      holder.stackButton.setThumbnailMissing();
    }
    
    if (itemToolbar != null) {
      holder.more.setClickable(true);
      holder.more.setVisibility(View.VISIBLE);
      itemToolbar.attachToView(holder.more, playlist);
    }
    
    View contextualMenuAnchor = holder.stackButton.getContextualMenuAnchor();
    // Both branches set the anchor's clickability and visibility so a recycled item never keeps
    // another configuration's state.
    if (contextualMenu != null) {
      contextualMenuAnchor.setClickable(true);
      contextualMenuAnchor.setVisibility(View.VISIBLE);
      contextualMenu.attachToView(contextualMenuAnchor, playlist);
    } else {
      contextualMenuAnchor.setClickable(false);
      contextualMenuAnchor.setVisibility(View.GONE);
    }

    return convertView;
  }

  private static class ViewHolder {
    public final StackButton stackButton;
    public final ImageView more;

    public ViewHolder(View view) {
      stackButton = (StackButton) view.findViewById(R.id.stack_button);
      more = (ImageView) view.findViewById(R.id.more);
    }
  }
}
