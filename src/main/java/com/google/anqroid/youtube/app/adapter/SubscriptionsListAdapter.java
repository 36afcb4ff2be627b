package com.google.anqroid.youtube.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.adapter.ArrayListAdapter;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionsListAdapter
    extends ArrayListAdapter<Subscription> {
  
  private final LayoutInflater layoutInflater;
  private final Context context;
  private final Bitmap anonymousThumbnail = null;

  /**
   * These are the count of recent videos in each of the subscriptions. This
   * will be a map from the {@link Subscription#title} as the key to an integer
   * represents the count of the recent video.
   */
  private final Map<String, Integer> recentCounts;

  /**
   * This holds the UserProfile of each of the user related subscriptions. This
   * will be a map from the Subscription#title as key to UserProfile.
   */
  private final Map<String, UserProfile> userProfiles;

  /** This maps user profile thumbnail uris to a bitmap. */
  private final Map<Uri, Bitmap> thumbnails;

  public SubscriptionsListAdapter(Context context) {
    this.context = context;
    layoutInflater = LayoutInflater.from(context);
    this.userProfiles = new HashMap<String, UserProfile>();
    this.recentCounts = new HashMap<String, Integer>();
    this.thumbnails = new HashMap<Uri, Bitmap>();
  }

  @Override
  protected void internalAdd(Subscription item) {
    // Only user-related subscriptions get entries, with null values, so setUserProfile and
    // setRecentCount ignore any other title. Keys are titles, so two subscriptions with the same
    // title share one profile and count.
    if (item.isUserRelated()) {
      userProfiles.put(item.title, null);
      recentCounts.put(item.title, null);
    }
    super.internalAdd(item);
  }

  @Override
  public void clear() {
    userProfiles.clear();
    thumbnails.clear();
    super.clear();
  }

  /**
   * Sets the {@link UserProfile} for a username of an added user related
   * subscription. If the profile has a thumbnail uri, that uri can then be
   * given a thumbnail by {@link #setThumbnail(Uri, Bitmap)}.
   * 
   * @param username the subscription title.
   * @param userProfile the user profile.
   */
  public void setUserProfile(String username, UserProfile userProfile) {
    // userProfile must not be null, because its thumbnail uri is dereferenced below.
    if (userProfiles.containsKey(username)) {
      userProfiles.put(username, userProfile);
      
      if (userProfile.thumbnailUri != null) {
        // Registered with a null bitmap so setThumbnail accepts this uri; until then the row shows
        // anonymousThumbnail.
        thumbnails.put(userProfile.thumbnailUri, null);
      }
      
      notifyDataSetChanged();
    } // Else do nothing since no such subscription has been added
  }

  /**
   * Sets the recent count for a given {@code username}. If no {@code username}
   * is found the operation has no effect.
   * 
   * @param username the subscription title.
   * @param count recent videos count, which is shown when positive.
   */
  public void setRecentCount(String username, int count) {
    // A count shows only when positive, and only once that subscription's profile is set.
    if (recentCounts.containsKey(username)) {
      recentCounts.put(username, count);
      notifyDataSetChanged();
    } // Else do nothing since no such subscription has been added
  }

  /**
   * Sets the new thumbnail represented by {@link Uri}. The {@code uri} must
   * match a user profile thumbnail uri that was set when calling
   * {@link #setUserProfile(String, UserProfile)}.
   * 
   * @param uri the thumbnail's uri.
   * @param thumbnail the thumbnail.
   */
  public void setThumbnail(Uri uri, Bitmap thumbnail) {
    // Uris not registered through setUserProfile are ignored, so a late bitmap arriving after
    // clear() does not reappear.
    if (thumbnails.containsKey(uri)) {
      thumbnails.put(uri, thumbnail);
      notifyDataSetChanged();
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Subscription subscription = getItem(position);

    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.subscriptions_list_row,
          parent, false);
    }

    // The row's tag holds its ViewHolder. A freshly inflated row has none yet, so one is created
    // and stored.
    ViewHolder holder = (ViewHolder) convertView.getTag();
    if (holder == null) {
      // A new view row with null tag
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    }
    
    // Rows are recycled, and a "[4]" playlist disables its title, so both flags are reset before
    // the type decides again.
    convertView.setEnabled(true);  // Reset to enable
    holder.title.setEnabled(true);

    String title;
    switch (subscription.type) {
      case FAVORITES:
        title = context.getString(R.string.my_favorites_available,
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
        // The three-character prefix "[4]" is cut off, e.g. "[4]Mix" shows "Mix", and the title is
        // shown disabled.
        if (subscription.title.startsWith("[4]")) {
          // Don't show the prefix string
          title = subscription.title.substring(3);
          holder.title.setEnabled(false);  // Disabled playlist
        } else {
          title = context.getString(R.string.playlist_playlist_title_available,
              subscription.title);
        }
        break;

      case QUERY:
        title = context.getString(R.string.videos_feed_available,
            subscription.title);
        break;

      default:
        title = subscription.title;
        break;
    }
    holder.title.setText(title);

    // A recycled row may still show another subscription's stats, thumbnail and recent count, so
    // they are cleared here and filled again only below.
    for (TextView stat : new TextView[] {
        holder.channelViews, holder.uploadedCount, holder.subscribersCount}) {
      if (stat != null) {
        stat.setText(null);
      }
    }
    for (View recent : new View[] {holder.recent, holder.recentCount}) {
      if (recent != null) {
        recent.setVisibility(View.GONE);
      }
    }
    if (holder.thumbnail != null) {
      holder.thumbnail.setImageBitmap(anonymousThumbnail);
    }

    // Stats, thumbnail and recent counts are only filled for user-related rows whose profile has
    // arrived.
    if (subscription.isUserRelated()) {
      UserProfile userProfile = userProfiles.get(subscription.title);
      if (userProfile != null) {
        // Passed as the second format argument of each stat string; Html.fromHtml turns the
        // resulting markup into styled text.
        final String currentNumberSpan = context
            .getString(R.string.current_number_span);

        // These views may be absent from the row layout, so each is checked for null.
        if (holder.channelViews != null) {
          holder.channelViews.setText(Html.fromHtml(
              context.getString(R.string.channel_watch_count_available,
                  userProfile.uploadViewsCount, currentNumberSpan)));
        }
        if (holder.uploadedCount != null) {
          holder.uploadedCount.setText(Html.fromHtml(context.getString(
              R.string.uploads_count_available, userProfile.uploadedCount,
              currentNumberSpan)));
        }
        if (holder.subscribersCount != null) {
          holder.subscribersCount.setText(Html.fromHtml(context.getString(
              R.string.subscribers_count_available,
              userProfile.subscribersCount, currentNumberSpan)));
        }

        if (holder.thumbnail != null) {
          Bitmap thumb = anonymousThumbnail;
          if (userProfile.thumbnailUri != null) {
            Bitmap profileThumb = thumbnails.get(userProfile.thumbnailUri);
            if (profileThumb != null) {
              thumb = profileThumb;
            }
          }
          holder.thumbnail.setImageBitmap(thumb);
        }

        Resources resources = context.getResources();
        Integer count = recentCounts.get(subscription.title);
        if (count != null && count > 0) {
          if (holder.recent != null) {
            String text;
            // The position of default does not matter in a Java switch; it covers every type
            // except CHANNEL and USER.
            switch (subscription.type) {
              default:
                text = context.getString(R.string.recent_videos);
                break;

              case CHANNEL:
                // count only chooses the plural form here; no format argument is passed.
                text = resources.getQuantityString(R.plurals.new_videos_N, count);
                break;

              case USER:
                text = resources.getQuantityString(R.plurals.recent_videos_N,
                    count);
                break;
            }
            holder.recent.setText(text);
            holder.recent.setVisibility(View.VISIBLE);
          }

          if (holder.recentCount != null) {
            // Counts of 10 or more use the number_plus format, e.g. 12 is passed to it; smaller
            // counts show as digits, e.g. 7 shows "7".
            if (count >= 10) {
              holder.recentCount.setText(
                  resources.getString(R.string.number_plus, count));
            } else {
              holder.recentCount.setText(count.toString());
            }
            holder.recentCount.setVisibility(View.VISIBLE);
          }
        } else {
          if (holder.recent != null) {
            holder.recent.setVisibility(View.GONE);
          }
          if (holder.recentCount != null) {
            holder.recentCount.setVisibility(View.GONE);
          }
        }
      }
    }

    return convertView;
  }

  /**
   * This the viewholder object for each item on the adapter. Some of the views
   * are looked up by their tag.
   */
  private static class ViewHolder {

    public final TextView title;
    public final TextView channelViews;
    public final TextView uploadedCount;
    public final TextView subscribersCount;
    public final TextView recent;
    public final TextView recentCount;
    public final ImageView thumbnail;

    /**
     * Views absent from a row layout stay null; getView checks every one except title.
     */
    public ViewHolder(View view) { 
      title = (TextView) view.findViewById(R.id.avatar_thumb_title);
      channelViews = (TextView) view.findViewById(
          R.id.subscriptions_list_row_channel_views);
      // The following are identified by their tag
      uploadedCount = (TextView) view.findViewWithTag("uploaded_count");
      subscribersCount = (TextView) view.findViewWithTag("subscribers_count");
      recent = (TextView) view.findViewById(R.id.subscriptions_list_row_recent);
      recentCount = (TextView) view.findViewWithTag("recent_count");
      thumbnail = (ImageView) view.findViewById(R.id.avatar_thumb_image);
    }
  }
}
