package com.google.anqroid.youtube.core.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.TimeUtil;

import java.util.Date;

/**
 * An overlay shown on top of a playback surface for live events. It shows when the event
 * starts and, once it has started, a play button.
 */
public class LiveOverlay extends FrameLayout implements View.OnClickListener {

    private final Resources res;
    private final Clock clock;
    private final Handler handler;
    private final TextView startsAtView;
    private final ImageView playView;
    private final Listener listener;

    public LiveOverlay(Context context, Clock clock, Listener listener) {
        super(context);
        this.clock = Preconditions.checkNotNull(clock, "clock cannot be null");
        this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");
        res = context.getResources();
        // Posts to the main looper, because the delayed callback touches views.
        handler = new Handler(context.getMainLooper());

        LayoutParams wrapParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LayoutParams fillParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // A message telling when the live event starts
        startsAtView = new TextView(context);
        startsAtView.setGravity(Gravity.CENTER);
        startsAtView.setTextColor(Color.WHITE);
        addView(startsAtView, fillParams);

        playView = new ImageView(context);
        playView.setImageResource(R.drawable.player_play);
        playView.setBackgroundResource(R.drawable.player_play_background);
        playView.setScaleType(ImageView.ScaleType.CENTER);
        playView.setOnClickListener(this);
        addView(playView, wrapParams);

        setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hide();
    }

    /**
     * The overlay may be shown several times. Each call cancels the reveal an earlier call posted,
     * and for a future event posts its own.
     */
    public void init(LiveEvent liveEvent) {
        handler.removeCallbacksAndMessages(null);
        Date now = new Date(clock.currentMillis());
        // If live event has already started, just show the play button
        if (now.before(liveEvent.start)) {
            startsAtView.setText(res.getString(R.string.player_live_starts,
                    TimeUtil.getLiveEventStatusText(getContext(), liveEvent)));
            show(startsAtView);
            // Show the play button once the start time is reached
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    show(playView);
                }
            }, liveEvent.start.getTime() - clock.currentMillis());
        } else {
            show(playView);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending reveal would hold this view until the event starts.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Only one of the text and the play button is visible at a time.
     */
    private void show(View view) {
        startsAtView.setVisibility(view == startsAtView ? VISIBLE : INVISIBLE);
        playView.setVisibility(view == playView ? VISIBLE : INVISIBLE);
    }

    /**
     * The overlay has only the play button as a clickable child, so every click means "play live".
     */
    @Override
    public void onClick(View v) {
        hide();
        listener.onPlayLive();
    }

    /**
     * A listener for the actual play button.  Clicking "Play" is the only action triggered
     * from the live overlayed view.
     */
    public interface Listener {
        void onPlayLive();
    }
}
