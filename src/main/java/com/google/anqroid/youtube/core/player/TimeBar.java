/*
 * Draws a horizontal track centred in the view's height, filled from the left with the buffered
 * part and then the played part, with a round scrubber at the played position and the elapsed and
 * total times in strips on either side. The owner feeds playback state through setTime, and a drag
 * on the bar moves the scrubber and reports the chosen time through Listener. The scrubbing flag
 * is shared between the two paths: while it is set, touch decides currentTime and setTime leaves
 * it alone. The bar rectangle is recomputed on every layout and draw from the current size and
 * flags.
 */
package com.google.anqroid.youtube.core.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Util;

/**
 * The progress bar of the controls: the played and buffered parts, the elapsed and total times
 * beside it, and a scrubber the user drags to seek.
 */
public class TimeBar extends View {

  /**
   * Hears the user drag the scrubber.
   */
  public interface Listener {
    void onScrubbingStart();
    /**
     * Gets the time the scrubber was released at, in ms, from 0 to the total time.
     */
    void onScrubbingEnd(int timeMillis);
  }

  private final Listener listener;
  private final Paint backgroundPaint = new Paint();
  private final Paint bufferedPaint = new Paint();
  private final Paint progressPaint = new Paint();
  private final Paint scrubberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect bar = new Rect();
  private final int barHeight;
  /**
   * Thickness of the drawn track, at least one pixel; with density 2 it is 8 px inside a 96 px
   * strip.
   */
  private final int lineHeight;
  private final int scrubberRadius;
  /**
   * Room kept on each side of the track for one time label: the width of "00:00:00" plus 8dp.
   */
  private final int timeWidth;

  private int currentTime;
  private int totalTime;
  private int bufferedPercent;
  private boolean showBuffered = true;
  private boolean showScrubber = true;
  private boolean showTimes = true;
  private boolean scrubbing;

  public TimeBar(Context context, Listener listener) {
    super(context);
    this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");
    float density = context.getResources().getDisplayMetrics().density;
    barHeight = (int) (48 * density);
    lineHeight = Math.max(1, (int) (4 * density));
    scrubberRadius = (int) (8 * density);
    timePaint.setTextSize(14 * density);
    timePaint.setColor(0xFFFFFFFF);
    timePaint.setTextAlign(Paint.Align.CENTER);
    timeWidth = (int) (timePaint.measureText("00:00:00") + 8 * density);
    backgroundPaint.setColor(0x80FFFFFF);
    bufferedPaint.setColor(0xFFB0B0B0);
    progressPaint.setColor(0xFFCC0000);
    scrubberPaint.setColor(0xFFFFFFFF);
  }

  /** The height of the control strip the bar sits in, and of the buttons beside it. */
  public int getBarHeight() {
    return barHeight;
  }

  public int getPreferredHeight() {
    return barHeight;
  }

  public void setTime(int currentTime, int totalTime, int bufferedPercent) {
    // While the user drags, the scrubber follows the finger, not the playback.
    if (!scrubbing) {
      this.currentTime = currentTime;
    }
    this.totalTime = totalTime;
    this.bufferedPercent = bufferedPercent;
    invalidate();
  }

  public void resetTime() {
    currentTime = 0;
    totalTime = 0;
    bufferedPercent = 0;
    invalidate();
  }

  public void setBufferedPercent(int bufferedPercent) {
    this.bufferedPercent = bufferedPercent;
    invalidate();
  }

  public void setProgressColor(int color) {
    progressPaint.setColor(color);
    invalidate();
  }

  public void setShowBuffered(boolean show) {
    showBuffered = show;
    invalidate();
  }

  public void setShowScrubber(boolean show) {
    showScrubber = show;
    if (!show) {
      // Ends a drag in progress without calling onScrubbingEnd, so setTime moves the scrubber
      // again.
      scrubbing = false;
    }
    invalidate();
  }

  public void setShowTimes(boolean show) {
    showTimes = show;
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Height is the strip height, limited by what the parent allows; width is whatever the parent
    // gives.
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(getPreferredHeight(), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    updateBar();
  }

  private void updateBar() {
    int width = getWidth();
    int height = getHeight();
    int side = showTimes ? timeWidth : 0;
    // A strip lower than the line (minimal controls) is filled by the line.
    int thickness = Math.min(lineHeight, height);
    // Centres the track vertically: a height of 96 and a thickness of 8 give a top of 44.
    int top = (height - thickness) / 2;
    // With times shown, the track is shortened by timeWidth at each end to leave room for the
    // labels.
    bar.set(getPaddingLeft() + side, top, width - getPaddingRight() - side, top + thickness);
  }

  private int positionOf(int time) {
    // Maps a time to a pixel offset, capped at the track's end; the long product avoids int
    // overflow, e.g. 1000 px times 3,600,000 ms. A width of 600 with 30,000 of 120,000 ms gives
    // 150. An unknown total of 0 puts the scrubber at the start.
    long played = totalTime > 0 ? (long) bar.width() * Math.min(time, totalTime) / totalTime : 0;
    return bar.left + (int) played;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    updateBar();
    canvas.drawRect(bar, backgroundPaint);
    if (showBuffered && bufferedPercent > 0) {
      canvas.drawRect(bar.left, bar.top, bar.left + bar.width() * Math.min(bufferedPercent, 100)
          / 100, bar.bottom, bufferedPaint);
    }
    int played = positionOf(currentTime);
    canvas.drawRect(bar.left, bar.top, played, bar.bottom, progressPaint);
    if (showScrubber) {
      canvas.drawCircle(played, bar.exactCenterY(), scrubberRadius, scrubberPaint);
    }
    if (showTimes) {
      // Shifts the baseline by half the text's ascent plus descent so the digits sit centred on
      // the track.
      float y = bar.exactCenterY() - (timePaint.ascent() + timePaint.descent()) / 2;
      canvas.drawText(Util.secondsToString(currentTime / 1000), bar.left - timeWidth / 2f, y,
          timePaint);
      canvas.drawText(Util.secondsToString(totalTime / 1000), bar.right + timeWidth / 2f, y,
          timePaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With no scrubber or no known duration the touch is not taken, so it falls through to the
    // views below.
    if (!showScrubber || totalTime <= 0) {
      return false;
    }
    int x = (int) event.getX();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A touch counts only on the bar, give or take the scrubber's size.
        if (x < bar.left - scrubberRadius || x > bar.right + scrubberRadius) {
          return false;
        }
        scrubbing = true;
        listener.onScrubbingStart();
        seekTo(x);
        return true;
      case MotionEvent.ACTION_MOVE:
        if (scrubbing) {
          seekTo(x);
        }
        // Keeps the gesture only if it began on the bar.
        return scrubbing;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (scrubbing) {
          scrubbing = false;
          seekTo(x);
          // seekTo has just set currentTime from the release point, so this reports where the
          // finger left.
          listener.onScrubbingEnd(currentTime);
          return true;
        }
        return false;
      default:
        return false;
    }
  }

  private void seekTo(int x) {
    int clamped = Math.max(bar.left, Math.min(x, bar.right));
    currentTime = bar.width() > 0
        ? (int) ((long) totalTime * (clamped - bar.left) / bar.width()) : 0;
    invalidate();
  }
}
