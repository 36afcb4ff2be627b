package com.google.anqroid.youtube.core.player;

import android.app.Activity;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Keeps a playlist from playing on for hours with no one watching: once the screen has played
 * videos for longer than {@link #MAX_AUTOPLAY_MILLIS}, the next entry no longer starts by itself.
 */
public class AutoplayHelper {

  /**
   * 60 * 60 * 1000 = 3,600,000 ms, one hour of playback counted from the first video's start.
   */
  static final long MAX_AUTOPLAY_MILLIS = 60 * 60 * 1000;

  private final Activity activity;
  private final Clock clock;
  /**
   * -1 means no video has started yet. It is set only once, by the first track(), and nothing here
   * resets it, so later videos never restart the hour.
   */
  private long firstStartMillis = -1;

  public AutoplayHelper(Activity activity, Clock clock) {
    this.activity = Preconditions.checkNotNull(activity, "activity cannot be null");
    this.clock = Preconditions.checkNotNull(clock, "clock cannot be null");
  }

  /** Called as each video starts. */
  public void track(Video video) {
    L.v("started " + video.id);
    if (firstStartMillis < 0) {
      firstStartMillis = clock.currentMillis();
    }
  }

  public boolean autoplayAllowed() {
    // Before any video has started, autoplay is allowed. At exactly one hour after the first
    // start, it is no longer allowed, because the test is strictly less than.
    return firstStartMillis < 0 || clock.currentMillis() - firstStartMillis < MAX_AUTOPLAY_MILLIS;
  }

  /** Tells the user why the next video did not start. */
  public void showReasonToast() {
    Toast.makeText(activity, R.string.autoplay_stopped, Toast.LENGTH_LONG).show();
  }
}
