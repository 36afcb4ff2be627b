/*
 * Renders comments as read-only rows with the author, a relative age from TimeUtil built from the
 * published date, and the body text. Each row view caches its three text views in a tag holder,
 * and both enable checks answer false, so the list treats no row as tappable.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.adapter.ArrayListAdapter;
import com.google.anqroid.youtube.core.model.Comment;
import com.google.anqroid.youtube.core.utils.TimeUtil;

/**
 * An adapter to show a list of comments.
 */
public class CommentListAdapter extends ArrayListAdapter<Comment> {

  private final Resources resources;
  private final LayoutInflater inflater;

  public CommentListAdapter(Context context) {
    resources = context.getResources();
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.video_comment_list_row, parent,
          false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Comment comment = getItem(position);
    holder.author.setText(comment.author);
    // TimeUtil turns the published date into a localized "time ago" string using the resources
    // captured in the constructor.
    String timeString = TimeUtil
        .getTimeAgoString(comment.publishedDate, resources);
    holder.time.setText(timeString);
    holder.comment.setText(comment.content);

    return convertView;
  }

  /**
   * Returning false makes the list ask isEnabled for each position instead of assuming every row
   * is clickable.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  /**
   * Every position answers false, so rows get no selection highlight and no item clicks.
   */
  @Override
  public boolean isEnabled(int position) {
    return false;
  }

  /**
   * The view holder pattern for each list item.
   */
  private static class ViewHolder {
    public final TextView time;
    public final TextView author;
    public final TextView comment;

    /**
     * These lookups run once per inflated row; recycled rows reuse the holder from their tag.
     */
    public ViewHolder(View view) {
      author = (TextView) view.findViewById(R.id.comment_author);
      time = (TextView) view.findViewById(R.id.comment_time);
      comment = (TextView) view.findViewById(R.id.comment_content);
    }
  }

}
