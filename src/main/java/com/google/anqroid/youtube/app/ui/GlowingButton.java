/*
 * A Button without a background that repaints its text over the normal rendering while it is
 * focused, selected or pressed. Five blurred passes build a glow, then a sharp white pass goes on
 * top. The blur filters are built once and shared by all instances, and each instance reuses its
 * Paint and clip Rect on every draw.
 */
package com.google.anqroid.youtube.app.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.anqroid.youtube.R;

/**
 * A button that looks glowy.
 */
public final class GlowingButton extends Button {
  private static final BlurMaskFilter[] BLUR_FILTERS = new BlurMaskFilter[5];

  static {
    for (int i = 0; i < BLUR_FILTERS.length; i++) {
      // Radii are 1, 3, 5, 7 and 9. SOLID keeps the glyph itself solid and adds a blurred halo
      // outside it.
      BLUR_FILTERS[i] = new BlurMaskFilter(i * 2 + 1, BlurMaskFilter.Blur.SOLID);
    }
  }

  private final Paint paint = new Paint();
  private final Rect clip = new Rect();

  public GlowingButton(Context context) {
    super(context);
    init(context);
  }

  public GlowingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    setTextColor(context.getResources().getColorStateList(R.color.action_button_text_color));
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.LEFT);
    setBackgroundDrawable(null);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isFocused() || isSelected() || isPressed()) {
      String text = getText().toString();
      canvas.getClipBounds(clip);
      paint.setTextSize(getTextSize());
      paint.setColor(0xffc14242);

      // The overlay starts at the clip's left edge plus the total left padding, on the view's
      // baseline, matching the Align.LEFT set in init.
      int x = clip.left + getTotalPaddingLeft();
      int y = getBaseline();

      for (BlurMaskFilter blurFilter : BLUR_FILTERS) {
        paint.setMaskFilter(blurFilter);
        canvas.drawText(text, x, y, paint);
      }

      // Clearing the mask filter lets the final pass draw crisp text over the glow.
      paint.setMaskFilter(null);
      paint.setColor(Color.WHITE);
      canvas.drawText(text, x, y, paint);
    }
  }
}
