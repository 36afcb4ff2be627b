/*
 * Draws a text badge pinned to the top-left corner of a RelativeLayout parent, with margins taken
 * from a dimension resource, and keeps it hidden at first. show makes it visible and plays a
 * fade-in only when it is currently INVISIBLE, so repeated calls do not restart the animation, and
 * hide cancels any running fade before hiding it.
 */
package com.google.anqroid.youtube.app.honeycomb.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.anqroid.youtube.R;

/**
 * A LIVE badge overlay in the top left corner of the screen.
 */
public class LiveBadgeOverlay extends TextView {

  private final Animation fadeInLiveBadgeAnimation;

  public LiveBadgeOverlay(Context context) {
    super(context, null, R.attr.playerLiveBadgeOverlayTheme);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    int margins = context.getResources().getDimensionPixelSize(R.dimen.live_badge_margins);
    layoutParams.setMargins(margins, margins, 0, 0);
    setLayoutParams(layoutParams);

    fadeInLiveBadgeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_live_badge);
    // Starting INVISIBLE lets the first show() pass its visibility check.
    hide();
  }

  public void show() {
    // A badge made GONE elsewhere will not be shown by this method, since only INVISIBLE passes
    // the check.
    if (getVisibility() == View.INVISIBLE) {
      setVisibility(View.VISIBLE);
      startAnimation(fadeInLiveBadgeAnimation);
    }
  }

  public void hide() {
    // Clearing the animation stops a fade-in that is still running, so the badge disappears at
    // once.
    setAnimation(null);
    setVisibility(View.INVISIBLE);
  }
}
