package com.google.anqroid.youtube.app.honeycomb.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.ui.ToolbarHelper;
import com.google.anqroid.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.TimeUtil;
import com.google.anqroid.youtube.core.utils.Util;

/**
 * A list adapter that works with {@link LiveEvent} items.
 */
public class LiveEventListAdapter
        extends ThumbnailArrayListAdapter<LiveEvent> implements Handler.Callback {

    private final Context context;
    private final LayoutInflater inflater;
    private final Handler refreshHandler;
    private final ToolbarHelper<LiveEvent> itemToolbar;

    /**
     * Creates and returns a new {@link LiveEventListAdapter}.
     *
     * @param context {@link Context} used for creating {@link View}'s in this
     *            list: the activity, whose end ends the periodic refresh.
     * @param itemToolbar {@link ToolbarHelper} used to populate the more menu
     *            for each item in the list.
     */
    public static LiveEventListAdapter create(Context context,
            ToolbarHelper<LiveEvent> itemToolbar) {
        Preconditions.checkNotNull(context, "context may not be null");
        return new LiveEventListAdapter(context, itemToolbar);
    }

    /**
     * Creates a new {@link LiveEventListAdapter} and schedules the periodic
     * refresh of the list.
     *
     * @param context {@link Context} used to create {@link View}'s in this
     *            list.
     * @param itemToolbar {@link ToolbarHelper} used to populate the more menu
     *            for each item in the list.
     */
    protected LiveEventListAdapter(Context context,
            ToolbarHelper<LiveEvent> itemToolbar) {
        this.context = context;
        // Messages are handled on the main looper, so notifyDataSetChanged runs on the UI thread
        // even if the adapter is built elsewhere.
        this.refreshHandler = new Handler(context.getMainLooper(), this);
        this.inflater = LayoutInflater.from(context);
        this.itemToolbar = itemToolbar;
        // Refreshing keeps the relative time text current; the first message is sent as soon as
        // the adapter exists.
        scheduleRefresh();
    }

    /**
     * Schedules a message on the UI thread to refresh the entire list
     * after one minute.
     */
    private void scheduleRefresh() {
        refreshHandler.sendEmptyMessageDelayed(0, 60000L);
    }

    /**
     * The refresh loop goes on while the list is empty, so items added later are refreshed each
     * minute too, and ends once the activity, the context given, finishes or is made again for a
     * new configuration.
     */
    public boolean handleMessage(Message msg) {
        // don't refresh if the list is empty
        if (getCount() != 0) {
            notifyDataSetChanged();
        }
        Activity activity = (Activity) context;
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
            scheduleRefresh();
        }
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LiveEvent liveEvent = getItem(position);

        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.live_event_list_row, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Every view is null-checked because layouts may leave any of them out.
        if (holder.title != null) {
            holder.title.setText(liveEvent.video.title);
        }
        if (holder.author != null) {
            holder.author.setText(liveEvent.video.owner);
        }
        if (holder.liveNow != null) {
            holder.liveNow.setVisibility(
                    liveEvent.status == LiveEvent.Status.ACTIVE
                            ? View.VISIBLE : View.GONE);
        }
        boolean playable = liveEvent.isPlayable();
        if (holder.detail != null) {
            if (playable) {
                // Both typefaces are set explicitly so a recycled view never keeps italic from an
                // unplayable item.
                holder.detail.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            } else {
                holder.detail.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            }
            holder.detail.setText(TimeUtil.getLiveEventStatusText(context, liveEvent));
        }

        if (holder.unplayableOverlay != null) {
            holder.unplayableOverlay.setVisibility(playable ? View.GONE : View.VISIBLE);
        }

        if (holder.thumbnail != null) {
            Uri thumbnail = liveEvent.selfUri;
            // When not playable the image view keeps whatever it last held, which may be a
            // recycled item's thumbnail; the overlay is what marks the item.
            if (!playable) {
                // don't set a thumbnail
            } else if (thumbnail != null && containsThumbnailUri(thumbnail)) {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.thumbnail.setImageBitmap(getThumbnail(thumbnail));
            } else {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                holder.thumbnail.setImageResource(R.drawable.live_event_thumbnail_placeholder);
            }
        }
        if (holder.duration != null) {
            // A duration of 0 hides the label; otherwise secondsToString formats the value in
            // seconds.
            if (liveEvent.video.duration == 0) {
                holder.duration.setVisibility(View.GONE);
            } else {
                holder.duration.setVisibility(View.VISIBLE);
                holder.duration.setText(Util.secondsToString(liveEvent.video.duration));
            }
        }
        if (holder.hd != null) {
            holder.hd.setVisibility(liveEvent.video.isHd ? View.VISIBLE : View.GONE);
        }
        if (holder.more != null) {
            if (itemToolbar != null) {
                holder.more.setVisibility(View.VISIBLE);
                itemToolbar.attachToView(holder.more, liveEvent);
            } else {
                holder.more.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * A holder for the views of a live event list item.
     */
    static class ViewHolder {

        public final TextView title;
        public final TextView author;
        public final View liveNow;
        public final TextView detail;
        public final ImageView thumbnail;
        public final ImageView unplayableOverlay;
        public final TextView duration;
        public final TextView hd;
        public final ImageView more;

        public ViewHolder(View parentView) {
            title = (TextView) parentView.findViewById(R.id.title);
            author = (TextView) parentView.findViewById(R.id.author);
            liveNow = parentView.findViewById(R.id.live_now_indicator);
            detail = (TextView) parentView.findViewById(R.id.detail_line);
            thumbnail = (ImageView) parentView.findViewById(R.id.thumbnail);
            unplayableOverlay = (ImageView) parentView.findViewById(
                    R.id.unplayable_overlay);
            duration = (TextView) parentView.findViewById(R.id.duration);
            // The hd view is looked up by tag instead of by id.
            hd = (TextView) parentView.findViewWithTag("hd");
            more = (ImageView) parentView.findViewById(R.id.more);
        }

    }
}
