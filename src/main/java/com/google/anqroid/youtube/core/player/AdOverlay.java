/*
 * Builds the ad overlay entirely in code. The constructor adds a label and a click-through button,
 * then hides the whole view. setAd shows it and decides for each ad whether the button appears,
 * and a tap on the button goes straight to the listener.
 */
package com.google.anqroid.youtube.core.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.VastAd;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Shown over the player while an ad plays: a label that says so and, when the ad has a page to
 * visit, a button that opens it.
 */
public class AdOverlay extends FrameLayout implements View.OnClickListener {

  /**
   * Hears the user ask for the ad's page.
   */
  public interface Listener {
    void onAdClickthrough();
  }

  private final Listener listener;
  private final Button clickthroughButton;

  public AdOverlay(Context context, Listener listener) {
    super(context);
    this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");

    // White label at the top left on semi-transparent black (alpha 0x99 in ARGB); the padding is
    // in pixels.
    TextView label = new TextView(context);
    label.setText(R.string.ad_label);
    label.setTextColor(Color.WHITE);
    label.setBackgroundColor(0x99000000);
    label.setPadding(8, 4, 8, 4);
    addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.TOP | Gravity.LEFT));

    clickthroughButton = new Button(context);
    clickthroughButton.setText(R.string.ad_visit_advertiser);
    clickthroughButton.setOnClickListener(this);
    addView(clickthroughButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

    // Layout params for a RelativeLayout parent, sized to fill it, so the two children sit in the
    // corners of the player area.
    setLayoutParams(new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    hide();
  }

  public void setAd(VastAd ad) {
    // The ad must not be null. An ad without a click-through page gets no button, and the overlay
    // itself is shown in either case.
    clickthroughButton.setVisibility(ad.clickthroughUri != null ? VISIBLE : GONE);
    setVisibility(VISIBLE);
  }

  public void hide() {
    // INVISIBLE, not GONE, so the overlay keeps its place in the layout while hidden.
    setVisibility(INVISIBLE);
  }

  @Override
  public void onClick(View view) {
    listener.onAdClickthrough();
  }
}
