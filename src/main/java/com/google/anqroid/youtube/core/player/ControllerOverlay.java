package com.google.anqroid.youtube.core.player;

import android.view.View;

/**
 * The playback controls over the player: their state views, their settings and the listener that
 * hears the user's actions. It also hears from {@link SubtitleHelper} whether captions can be
 * chosen and are on.
 */
public interface ControllerOverlay extends SubtitleHelper.Listener {

  /**
   * How the controls look and what they offer for the kind of content that plays.
   */
  public enum Style {
    /**
     * Columns: the opaque ARGB progress color, then buffered, scrubber, time bar, HQ and CC, next
     * and previous.
     */
    YOUTUBE(0xFFCC0000, true, true, true, true, true),
    MOVIE(0xFF3366CC, true, true, true, true, true),
    // An ad can't be scrubbed, skipped to the next entry or switched in quality.
    AD(0xFFE6B800, false, false, true, false, false),
    // A live stream has no end, so there is no time bar to show or scrub.
    LIVE(0xFFCC0000, false, false, false, true, false);

    public final int progressColor;
    public final boolean supportsBuffered;
    public final boolean supportsScrubber;
    public final boolean supportsTimeBar;
    public final boolean supportsPlayHQCC;
    public final boolean supportsNextPrevious;

    /**
     * The parameter order must match the constants' columns; swapping two booleans silently swaps
     * features for every style.
     */
    Style(int progressColor, boolean supportsBuffered, boolean supportsScrubber,
        boolean supportsTimeBar, boolean supportsPlayHQCC, boolean supportsNextPrevious) {
      this.progressColor = progressColor;
      this.supportsBuffered = supportsBuffered;
      this.supportsScrubber = supportsScrubber;
      this.supportsTimeBar = supportsTimeBar;
      this.supportsPlayHQCC = supportsPlayHQCC;
      this.supportsNextPrevious = supportsNextPrevious;
    }
  }

  /**
   * The user's actions on the controls.
   */
  public interface Listener {
    void onPlayPause();
    void onReplay();
    void onRetry();
    void onSeekStart();
    /**
     * The position in ms where the user let go of the scrubber.
     */
    void onSeekEnd(int timeMillis);
    void onNext();
    void onPrevious();
    void onHQ();
    void onCC();
    void onToggleFullscreen(boolean isCurrentFullscreen);
    void onHidden();
    void onShown();
  }

  void setListener(Listener listener);

  /** The view to add to the player. */
  View getView();

  void showPlaying();

  void showPaused();

  void showEnded();

  void showLoading();

  void showErrorMessage(String message, boolean canRetry);

  void showErrorMessage(int messageId, boolean canRetry);

  void showErrorMessage(int messageId);

  void setSupportsQualityToggle(boolean supportsQualityToggle);

  void setHQ(boolean on);

  void setHasNext(boolean hasNext);

  void setHasPrevious(boolean hasPrevious);

  void setFullscreen(boolean fullscreen);

  void setShowFullscreen(boolean show);

  void resetTime();

  void setTimes(int currentTime, int totalTime, int bufferedPercent);

  /**
   * A style's flags decide which parts of the controls exist, for example no time bar for LIVE.
   */
  void setStyle(Style style);

  /** Minimal controls: a thin time bar, without times, scrubber or next and previous. */
  void setMinimal(boolean on);

  void hide();

  void showControls();
}
