/*
 * Builds a player control overlay as a FrameLayout whose child views are all created in the
 * constructor and placed by hand in onLayout rather than by layout params. Callers drive it
 * through the show* methods, which set a playback state and pick one centre view, and through
 * setters whose flags updateViews turns into visibility. While playing, showControls posts a
 * delayed runnable that starts a shared fade animation, and the end of that animation calls
 * hide(). Clicks, key presses, taps, swipes and time bar scrubbing are passed on to the
 * ControllerOverlay.Listener, with some events also sent to Analytics.
 */
package com.google.anqroid.youtube.core.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * YouTube-specific playback controls layered on top of the player surface.
 */
public class DefaultControllerOverlay extends FrameLayout
        implements View.OnClickListener, Animation.AnimationListener, ControllerOverlay, TimeBar.Listener {

    /**
     * Horizontal gap in pixels from the centre line used by onLayout outside the error state: the
     * previous button's right edge sits at midX - 64 and the next button's left edge at midX + 64.
     */
    public static final int NEXT_PREVIOUS_H_DELTA = 64;

    /**
     * Chooses the play/pause/replay icon and whether that button is shown: LOADING and ERROR hide
     * it in updateViews, and ENDED turns a click into a replay.
     */
    private static enum State {PLAYING, PAUSED, ENDED, ERROR, LOADING}

    /**
     * One Animation instance is started on every control that is still visible, and this overlay
     * is its listener, so the end of the fade calls hide().
     */
    private final Animation hideAnimation;
    private final TextView errorView;
    private final LinearLayout loadingView;
    private final ImageView playPauseReplayView;
    private final View background;
    private final TimeBar timeBar;
    private final ImageButton hqButton;
    private final ImageButton ccButton;
    private final ImageButton fullscreenButton;
    private final ImageButton previousButton;
    private final ImageButton nextButton;
    private final Analytics analytics;

    private final Handler handler;
    private ControllerOverlay.Listener listener;
    private State state;
    private Style style;
    /**
     * Set by hide() and cleared by showControls(); while it is true, updateViews does nothing, so
     * setters only store their flags until the next show.
     */
    private boolean hidden;
    /**
     * In minimal mode hide() leaves the background, the time bar and the overlay itself visible,
     * so a thin progress strip stays on screen.
     */
    private boolean minimal;
    private boolean hasNext;
    private boolean hasPrevious;
    /**
     * Time of the last ACTION_DOWN that did not finish a double tap; it is reset to 0 after a
     * double tap so that a third quick tap starts a new pair.
     */
    private long lastDownTime;
    /**
     * Touch anchor set only on ACTION_DOWN and compared with the ACTION_UP position to detect a
     * horizontal swipe.
     */
    private int lastDownX;
    private int lastDownY;

    /**
     * The centre view last chosen by showMainView; onLayout centres it last, which overrides any
     * earlier placement of that view.
     */
    private View mainView;
    private boolean hasFullscreen;
    private boolean hasCC;
    /**
     * Set by showErrorMessage; a tap on the visible error view calls onRetry only while this is
     * true.
     */
    private boolean canRetry;
    private boolean supportsQualityToggle;

    public DefaultControllerOverlay(Context context, Analytics analytics) {
        super(context);

        this.analytics =
                Preconditions.checkNotNull(analytics, "analytics cannot be null");

        // Starting in LOADING keeps the play button GONE until one of the show* methods runs.
        state = State.LOADING;

        LayoutParams wrapParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams fillParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = LayoutInflater.from(context);

        // The background view.
        background = new View(context);
        background.setBackgroundColor(
                context.getResources().getColor(R.color.player_controls_background));
        // Children are stacked in the order they are added, so the background is at the bottom,
        // the error view covers the play button, and next/previous are drawn on top.
        addView(background, fillParams);

        // The progress bar along the bottom.
        timeBar = new TimeBar(context, this);
        addView(timeBar, wrapParams);

        // A view to indicate that the video is loading;
        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        loadingView.addView(spinner, wrapParams);
        addView(loadingView, wrapParams);

        // The high-quality toggle button.
        hqButton = (ImageButton)inflater.inflate(R.layout.player_button, this, false);
        hqButton.setImageResource(R.drawable.player_hq);
        hqButton.setOnClickListener(this);
        addView(hqButton, wrapParams);

        // The captions toggle button.
        ccButton = (ImageButton)inflater.inflate(R.layout.player_button, this, false);
        ccButton.setImageResource(R.drawable.player_cc);
        ccButton.setOnClickListener(this);
        // Stays GONE until onTrackSelectionEnabled sets hasCC and updateViews runs while the
        // controls are shown.
        ccButton.setVisibility(View.GONE);
        addView(ccButton, wrapParams);

        // The fullscreen toggle button.
        fullscreenButton = (ImageButton)inflater.inflate(R.layout.player_button, this, false);
        fullscreenButton.setImageResource(R.drawable.player_fullscreen);
        fullscreenButton.setOnClickListener(this);
        hasFullscreen = true;
        addView(fullscreenButton, wrapParams);

        // The play/pause/replay button.
        playPauseReplayView = new ImageView(context);
        playPauseReplayView.setImageResource(R.drawable.player_play);
        playPauseReplayView.setBackgroundResource(R.drawable.player_play_background);
        playPauseReplayView.setScaleType(ImageView.ScaleType.CENTER);
        playPauseReplayView.setFocusable(true);
        playPauseReplayView.setClickable(true);
        playPauseReplayView.setOnClickListener(this);
        addView(playPauseReplayView, wrapParams);

        // An overlaid error message for when playback fails
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setBackgroundColor(0xcc000000);
        errorView.setTextColor(Color.WHITE);
        addView(errorView, fillParams);

        // The next button.
        nextButton = (ImageButton)inflater.inflate(R.layout.player_button, this, false);
        nextButton.setImageResource(R.drawable.player_next);
        nextButton.setOnClickListener(this);
        addView(nextButton, wrapParams);

        // The previous button.
        previousButton = (ImageButton)inflater.inflate(R.layout.player_button, this, false);
        previousButton.setImageResource(R.drawable.player_previous);
        previousButton.setOnClickListener(this);
        addView(previousButton, wrapParams);

        // Set up the hide animation
        handler = new Handler();
        // The runnable must be assigned before hide() or maybeStartHiding can use it, even though
        // its field is declared at the end of the class.
        startHidingRunnable = new Runnable() {
            @Override public void run() {
                startHiding();
            }
        };
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.player_controls_hide);
        hideAnimation.setAnimationListener(this);

        style = Style.YOUTUBE;

        setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Everything starts invisible; the listener is still null here, so no onHidden call is
        // made.
        hide();
    }

    @Override
    public void setListener(ControllerOverlay.Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void showPlaying() {
        state = State.PLAYING;
        showMainView(playPauseReplayView);
    }

    @Override
    public void showPaused() {
        state = State.PAUSED;
        showMainView(playPauseReplayView);
    }

    @Override
    public void showEnded() {
        state = State.ENDED;
        // The buffered amount is cleared when playback ends.
        timeBar.setBufferedPercent(0);
        showMainView(playPauseReplayView);
    }

    @Override
    public void showLoading() {
        state = State.LOADING;
        showMainView(loadingView);
    }

    @Override
    public void showErrorMessage(String message, boolean canRetry) {
        state = State.ERROR;
        // Side padding is one sixth of the measured width, e.g. 720 px gives 120 px on each side;
        // before the first measure pass the width is 0, so the padding is 0.
        int padding = (int)(getMeasuredWidth() * 0.16666667f);
        errorView.setPadding(padding, 10, padding, 10);
        errorView
            .setText(message + (canRetry
                ? "\n\n" + getContext().getString(R.string.player_tap_to_retry) : ""));
        this.canRetry = canRetry;
        showMainView(errorView);
    }

    @Override
    public void showErrorMessage(int messageId, boolean canRetry) {
        showErrorMessage(getContext().getString(messageId), canRetry);
    }

    @Override
    public void showErrorMessage(int messageId) {
        showErrorMessage(messageId, false);
    }

    @Override
    public void setSupportsQualityToggle(boolean supportsQualityToggle) {
        this.supportsQualityToggle = supportsQualityToggle;
        // updateViews skips its work while hidden, so the new flag takes effect at the next
        // showControls.
        updateViews();
    }

    @Override
    public void setHQ(boolean on) {
        // Changes only the button's selected look; its visibility depends on supportsQualityToggle
        // and the style.
        hqButton.setSelected(on);
    }

    @Override
    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        updateViews();
    }

    @Override
    public void setHasPrevious(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
        updateViews();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        fullscreenButton.setSelected(fullscreen);
    }

    @Override
    public void setShowFullscreen(boolean show) {
        hasFullscreen = show;
        updateViews();
    }

    @Override
    public void resetTime() {
        timeBar.resetTime();
    }

    @Override
    public void setTimes(int currentTime, int totalTime, int bufferedPercent) {
        timeBar.setTime(currentTime, totalTime, bufferedPercent);
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
        timeBar.setProgressColor(style.progressColor);
        timeBar.setShowBuffered(style.supportsBuffered);
        // In minimal mode the scrubber stays off; setMinimal(false) restores it from the style
        // that was current at that time.
        if (!minimal) {
            timeBar.setShowScrubber(style.supportsScrubber);
        }
        updateViews();
    }

    @Override
    public void setMinimal(boolean on) {
        minimal = on;
        if (on) {
            timeBar.setShowTimes(false);
            timeBar.setShowScrubber(false);
        } else {
            timeBar.setShowTimes(true);
            timeBar.setShowScrubber(style.supportsScrubber);
        }
        // Changing the mode always shows the controls and re-arms auto-hide through showControls.
        showControls();
    }

    @Override
    public void hide() {
        hidden = true;
        hqButton.setVisibility(INVISIBLE);
        ccButton.setVisibility(INVISIBLE);
        fullscreenButton.setVisibility(INVISIBLE);
        nextButton.setVisibility(INVISIBLE);
        previousButton.setVisibility(INVISIBLE);
        playPauseReplayView.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        // The error view is not touched here, so an error message stays visible while the other
        // controls hide.
        if (!minimal) {
            background.setVisibility(INVISIBLE);
            timeBar.setVisibility(INVISIBLE);
            setVisibility(INVISIBLE);
        }
        // A hidden overlay takes focus so that key presses reach onKeyDown and bring the controls
        // back; showControls makes it non-focusable again.
        setFocusable(true);
        requestFocus();
        if (listener != null) {
            listener.onHidden();
        }
    }

    private void showMainView(View view) {
        mainView = view;
        // Exactly one of the three centre views is made visible here; updateViews, reached through
        // showControls, may then set the play button GONE depending on style and state.
        errorView.setVisibility(mainView == errorView ? VISIBLE : INVISIBLE);
        loadingView.setVisibility(mainView == loadingView ? VISIBLE : INVISIBLE);
        playPauseReplayView.setVisibility(mainView == playPauseReplayView ? VISIBLE : INVISIBLE);
        showControls();
    }

    @Override
    public void showControls() {
        hidden = false;
        updateViews();
        setVisibility(View.VISIBLE);
        setFocusable(false);
        if (listener != null) {
            listener.onShown();
        }
        maybeStartHiding();
    }

    private void maybeStartHiding() {
        // Cancelling first keeps repeated show calls from stacking runnables; auto-hide is
        // scheduled 2500 ms later only in the PLAYING state, so paused, ended, loading and error
        // screens stay up.
        cancelHiding();
        if (state == State.PLAYING) {
            handler.postDelayed(startHidingRunnable, 2500);
        }
    }

    private void startHiding() {
        // The bar is not faded in minimal mode because hide() keeps it visible as the thin strip.
        if (!minimal) {
            startHideAnimation(timeBar);
        }
        startHideAnimation(hqButton);
        startHideAnimation(ccButton);
        startHideAnimation(fullscreenButton);
        startHideAnimation(playPauseReplayView);
        startHideAnimation(nextButton);
        startHideAnimation(previousButton);
    }

    private void startHideAnimation(View v) {
        // Only visible controls are animated, so GONE and INVISIBLE views are left alone.
        if (v.getVisibility() == VISIBLE) {
            v.startAnimation(hideAnimation);
        }
    }

    private void cancelHiding() {
        handler.removeCallbacks(startHidingRunnable);
        // Clearing the animation on each control stops a fade that is already running, so a touch
        // or scrub during the fade keeps the controls up.
        background.setAnimation(null);
        timeBar.setAnimation(null);
        hqButton.setAnimation(null);
        ccButton.setAnimation(null);
        fullscreenButton.setAnimation(null);
        nextButton.setAnimation(null);
        previousButton.setAnimation(null);
        playPauseReplayView.setAnimation(null);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Do nothing.
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing.
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation does not change a view's visibility, so without this call the controls
        // would reappear once the fade ends.
        hide();
    }

    protected void onToggleFullscreen() {
        // The button's selected state is flipped locally before the listener is told; a later
        // setFullscreen call can override it.
        boolean fullscreening = !fullscreenButton.isSelected();
        fullscreenButton.setSelected(fullscreening);
        listener.onToggleFullscreen(fullscreening);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (view == hqButton) {
                listener.onHQ();
            } else if (view == ccButton) {
                listener.onCC();
            } else if (view == fullscreenButton) {
                // The label uses the state before the toggle: a selected (fullscreen) button gives
                // "ButtonOff".
                analytics.trackEvent("Fullscreen",
                        "Button" + (fullscreenButton.isSelected() ? "Off" : "On"));
                onToggleFullscreen();
            } else if (view == nextButton) {
                onNext();
            } else if (view == previousButton) {
                onPrevious();
            } else if (view == playPauseReplayView) {
                // ENDED leads to a replay, PAUSED or PLAYING to a toggle, and LOADING or ERROR to
                // nothing.
                if (state == State.ENDED) {
                    analytics.trackEvent("Replay");
                    listener.onReplay();
                } else if (state == State.PAUSED || state == State.PLAYING) {
                    listener.onPlayPause();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key reveals hidden controls, and the event is still passed to the default handling.
        if (hidden) {
            showControls();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the default view handling consumes the event, none of the gesture logic below runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        int x = (int)ev.getX(), y = (int)ev.getY();
        // Only ACTION_DOWN moves the anchor, so ACTION_UP measures the whole drag.
        lastDownX = ev.getAction() == MotionEvent.ACTION_DOWN ? x : lastDownX;
        lastDownY = ev.getAction() == MotionEvent.ACTION_DOWN ? y : lastDownY;
        // While hidden, any touch event only reveals the controls, so the first tap does not
        // toggle playback.
        if (hidden) {
            showControls();
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    cancelHiding();
                    long now = System.currentTimeMillis();
                    // A second down within 250 ms of the first, e.g. at t=1000 and t=1200 (200 <
                    // 250), toggles fullscreen when that button is offered; each down in PLAYING
                    // or PAUSED also calls onPlayPause, so a double tap sends it twice.
                    if (now - lastDownTime < 250 && listener != null) {
                        lastDownTime = 0;
                        if (hasFullscreen) {
                            analytics.trackEvent("Fullscreen",
                                    "DoubleTap" + (fullscreenButton.isSelected() ? "Off" : "On"));
                            onToggleFullscreen();
                        }
                    } else {
                        lastDownTime = now;
                    }
                    if (state == State.PLAYING || state == State.PAUSED) {
                        listener.onPlayPause();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int xDiff = lastDownX - x;
                    int yDiff = lastDownY - y;
                    if (listener != null) {
                        // A swipe counts only when the horizontal distance beats the vertical by
                        // more than 75 px: down at x=400 and up at x=250 with a 20 px vertical
                        // move gives 150 > 95, and the positive xDiff (a leftward swipe) goes to
                        // next, while a rightward swipe goes to previous.
                        if (Math.abs(xDiff) > Math.abs(yDiff) + 75) {
                            if (xDiff > 0) {
                                onNext();
                            } else {
                                onPrevious();
                            }
                        } else if (errorView.getVisibility() == VISIBLE && canRetry) {
                            listener.onRetry();
                        }
                    }
                    // ACTION_DOWN cancelled the auto-hide, so lifting the finger schedules it
                    // again when the state is PLAYING.
                    maybeStartHiding();
                    break;
                }
                default:
                    // We only track the actions above.
            }
        }
        // Returning true for every event keeps this view as the target for the rest of the
        // gesture, so ACTION_UP arrives after ACTION_DOWN.
        return true;
    }

    private void onNext() {
        // Both the playlist flag and the style must allow it; the overlay is hidden before the
        // listener moves on.
        if (hasNext && style.supportsNextPrevious) {
            hide();
            listener.onNext();
        }
    }

    private void onPrevious() {
        if (hasPrevious && style.supportsNextPrevious) {
            hide();
            listener.onPrevious();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        L.t();
        int height = bottom - top;
        int width = right - left;
        boolean inErrorState = errorView.getVisibility() == VISIBLE;

        // Put controls at the bottom of the frame.
        if (minimal) {
            // The minimal strip is 1/48 of the height, e.g. a 480 px tall frame gives a 10 px bar
            // along the bottom edge.
            int padding = height / 48;
            background.layout(0, height - padding, width, height);
            timeBar.setPadding(0, 0, 0, 0);
            timeBar.layout(0, height - padding, width, height);
        } else {
            // The bottom row is as tall as the bar: the HQ and CC buttons fill square slots from
            // the left, fullscreen takes one on the right, and the time bar spans the rest; with a
            // 48 px bar, both left buttons and fullscreen, an 800 px wide frame gives a bar from
            // 96 to 752.
            int barHeight = timeBar.getBarHeight();
            int topBounds = bottom - barHeight;
            background.layout(left, topBounds, right, bottom);
            // Put the buttons at the ends of the timeBar.
            int leftBound = 0;
            if (hqButton.getVisibility() != View.GONE) {
                hqButton.layout(left, topBounds, left + barHeight, bottom);
                leftBound += barHeight;
            }
            if (ccButton.getVisibility() != View.GONE) {
                ccButton.layout(left + leftBound, topBounds,
                        left + leftBound + barHeight, bottom);
                leftBound += barHeight;
            }
            int rightBound = 0;
            // This slot depends on the hasFullscreen flag rather than on the button's visibility.
            if (hasFullscreen) {
                fullscreenButton.layout(width - barHeight, topBounds, width, bottom);
                rightBound += barHeight;
            }
            // The time bar's top comes from its preferred height, which can differ from the bar
            // height used for the button slots.
            timeBar.layout(leftBound + left, bottom - timeBar.getPreferredHeight(),
                    right - rightBound, bottom);
        }

        int midX = left + width / 2;
        int midY = top + height / 2;

        int w, h;

        w = playPauseReplayView.getMeasuredWidth();
        h = playPauseReplayView.getMeasuredHeight();
        playPauseReplayView.layout(midX - w / 2, midY - h / 2, midX + w / 2, midY + h / 2);

        int errorMessagePadding = (int)(width * 0.16666667f);

        w = previousButton.getMeasuredWidth();
        h = previousButton.getMeasuredHeight();
        // In the error state the buttons move out to the text margins: a 720 px width gives 120 px
        // padding, a delta of 60, and button centres at left + 60 and right - 60.
        int delta = inErrorState ? errorMessagePadding / 2 : NEXT_PREVIOUS_H_DELTA;
        int x = inErrorState ? left + delta - w / 2 : midX - delta - w;
        int y = midY - h / 2;
        previousButton.layout(x, y, x + w, y + h);

        w = nextButton.getMeasuredWidth();
        h = nextButton.getMeasuredHeight();
        x = inErrorState ? right - delta - w / 2 : midX + delta;
        y = midY - h / 2;
        nextButton.layout(x, y, x + w, y + h);

        // The centre view is placed after the buttons, so its centred position replaces the one
        // given to the play button above.
        if (mainView != null) {
            layoutCenteredView(mainView, left, top, right, bottom);
        }
    }

    private void layoutCenteredView(View view, int left, int top, int right, int bottom) {
        int cw = view.getMeasuredWidth();
        int ch = view.getMeasuredHeight();
        // Offsets are relative to this view's own origin, since child layout coordinates are
        // relative to the parent.
        int cl = (right - left - cw) / 2;
        int ct = (bottom - top - ch) / 2;
        view.layout(cl, ct, cl + cw, ct + ch);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onLayout reads the children's measured sizes, which come from this measure pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateViews() {
        // hide() sets visibility directly, so this method only shapes the visible state and
        // changes nothing while hidden.
        if (!hidden) {
            background.setVisibility(VISIBLE);
            timeBar.setVisibility(style.supportsTimeBar ? VISIBLE : GONE);
            hqButton.setVisibility(
                    style.supportsPlayHQCC && supportsQualityToggle ? VISIBLE : GONE);
            ccButton.setVisibility(style.supportsPlayHQCC && hasCC ? VISIBLE : GONE);
            fullscreenButton.setVisibility(hasFullscreen ? VISIBLE : GONE);
            // PAUSED shows the play icon and PLAYING the pause icon; every other state gets the
            // replay icon, though LOADING and ERROR hide the button anyway.
            playPauseReplayView
                    .setImageResource(state == State.PAUSED ? R.drawable.player_play
                            : state == State.PLAYING ? R.drawable.player_pause
                            : R.drawable.player_replay);
            playPauseReplayView.setVisibility(style.supportsPlayHQCC && state != State.LOADING
                    && state != State.ERROR ? VISIBLE : GONE);
            // Next and previous are never shown in minimal mode.
            nextButton.setVisibility(style.supportsNextPrevious && hasNext && !minimal
                    ? VISIBLE : GONE);
            previousButton.setVisibility(style.supportsNextPrevious && hasPrevious
                    && !minimal ? VISIBLE : GONE);
            // A change to GONE moves the bottom row slots, so a new layout pass is needed.
            requestLayout();
        }
    }

    @Override
    public void onScrubbingStart() {
        // Auto-hide is cancelled so the controls stay up during the drag; onScrubbingEnd does not
        // schedule it again.
        cancelHiding();
        listener.onSeekStart();
    }

    @Override
    public void onScrubbingEnd(int time) {
        listener.onSeekEnd(time);
    }

    @Override
    public void onTrackSelectionEnabled() {
        // hasCC is the flag updateViews uses, together with the style, to decide whether the CC
        // button is shown.
        hasCC = true;
        updateViews();
    }

    @Override
    public void onTrackSelectionDisabled() {
        hasCC = false;
        updateViews();
    }

    @Override
    public void onSubtitleEnabled() {
        // Only the selected look changes; whether the button is shown depends on hasCC.
        ccButton.setSelected(true);
    }

    @Override
    public void onSubtitleDisabled() {
        ccButton.setSelected(false);
    }

    /**
     * The same instance is both posted and removed, so removeCallbacks in cancelHiding can find
     * the pending post.
     */
    private final Runnable startHidingRunnable;
}
