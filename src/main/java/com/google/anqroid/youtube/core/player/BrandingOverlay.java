package com.google.anqroid.youtube.core.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.anqroid.youtube.R;

/**
 * A partner's logo in the top right corner of the player, shown for the partner's channels.
 */
public class BrandingOverlay extends ImageView {

  public BrandingOverlay(Context context) {
    super(context);
    setImageResource(R.drawable.partner_logo);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // An 8dp margin from the top and right edges, truncated to whole pixels; at density 2.0 it is
    // 16 px.
    int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
    params.setMargins(0, margin, margin, 0);
    setLayoutParams(params);
    // The logo starts hidden; show() is needed for each partner channel.
    hide();
  }

  /** The view to add to the player. */
  public View getView() {
    return this;
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  public void hide() {
    // INVISIBLE rather than GONE keeps the logo's size in the layout, so showing or hiding it
    // never moves the other views.
    setVisibility(INVISIBLE);
  }
}
