/*
 * Builds list rows for subscriptions. Each row shows a bitmap fetched with the subscription's uri
 * through the inherited getThumbnail, next to a title chosen by the subscription's type from
 * string resources. A row view is reused together with the holder stored in its tag, so the child
 * views are looked up only when a row is first inflated.
 */
package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.anqroid.youtube.core.model.Subscription;

/**
 * Adapter that presents user's subscriptions with an avatar.
 */
public class AvatarSubscriptionsAdapter
    extends ThumbnailArrayListAdapter<Subscription> {

  private final LayoutInflater layoutInflater;
  private final Context context;

  public AvatarSubscriptionsAdapter(Context context) {
    this.context = context;
    this.layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      // The parent is passed so the row gets its layout params, but attachment is off because the
      // list adds the row itself.
      convertView = layoutInflater.inflate(R.layout.avatar_subscription_list_row,
          parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    
    Subscription subscription = getItem(position);

    String title;
    // Favorites, query, user and playlist titles are wrapped in format strings. Channel titles and
    // any other type show the raw title.
    switch (subscription.type) {
      case FAVORITES:
        title = context.getString(R.string.my_favorites_available,
            subscription.title);
        break;

      case QUERY:
        title = context.getString(R.string.videos_feed_available,
            subscription.title);
        break;

      case USER:
        title = context.getString(R.string.user_username_available,
            subscription.title);
        break;
        
      case CHANNEL:
        title = subscription.title;
        break;

      case PLAYLIST:
        // A playlist title with this prefix shows without it: substring(3) turns "[4]Road trip"
        // into "Road trip". The title is not wrapped in the playlist format string.
        if (subscription.title.startsWith("[4]")) {
          // Don't show the prefix string
          title = subscription.title.substring(3);
        } else {
          title = context.getString(R.string.playlist_playlist_title_available,
              subscription.title);
        }
        break;

      default:
        title = subscription.title;
        break;
    }
    
    // Both the image and the text are set on every bind, so a recycled row never keeps the
    // previous subscription's content.
    holder.thumbnail.setImageBitmap(getThumbnail(subscription.uri));
    holder.title.setText(title);

    return convertView;
  }

  private final class ViewHolder {
    public final ImageView thumbnail;
    public final TextView title;

    public ViewHolder(View view) {
      thumbnail = (ImageView) view.findViewById(R.id.avatar_thumb_image);
      title = (TextView) view.findViewById(R.id.avatar_thumb_title);
    }
  }
}
