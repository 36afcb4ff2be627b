package com.google.anqroid.youtube.core.player;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A {@link View} for overlaying subtitles on a video view.
 */
public class SubtitleOverlay extends FrameLayout {

  /**
   * Each level scales the text by 1.4 relative to level 2, so level 4 is about 1.96x and level 1
   * about 0.71x.
   */
  public static final int MAX_FONT_SIZE_LEVEL = 4;
  public static final int DEFAULT_FONT_SIZE_LEVEL = 2;

  private int fontSizeLevel = DEFAULT_FONT_SIZE_LEVEL;

  private final Activity activity;
  private TextView textView;

  /**
   * Creates a new instance for the given activity.
   *
   * @param activity the parent activity
   */
  public SubtitleOverlay(Activity activity) {
    super(activity);
    this.activity = activity;

    setFontSizeLevel(DEFAULT_FONT_SIZE_LEVEL);

    // These are RelativeLayout params, so the centring and bottom rules only apply inside a
    // RelativeLayout parent.
    textView = createTextView(null);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // This margin is in raw pixels, not dp.
    layoutParams.bottomMargin = 32;
    setLayoutParams(layoutParams);
    hide();
  }

  /**
   * Adds the new view as a child and assigns the field. Callers must remove the old view first, or
   * two text views stay attached.
   */
  private TextView createTextView(CharSequence text) {
    textView = new TextView(getContext());
    textView.setBackgroundColor(0x88000000);
    textView.setTextColor(0xFFFFFFFF);
    textView.setIncludeFontPadding(false);
    textView.setPadding(4, 4, 4, 4);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    textView.setText(text);
    addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return textView;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    // measured width is in px and not density-independent
    float textSize = 0.028125f * getMeasuredWidth() / dm.density;
    if (textSize < 13f) {
      textSize = 13f;
    }
    textSize = textSize * (float) Math.pow(1.4f, fontSizeLevel - DEFAULT_FONT_SIZE_LEVEL);

    // When the text shrinks, a new view is created that keeps the current text, instead of
    // resizing the existing one.
    if ((int) textSize < (int) textView.getTextSize()) {
      removeView(textView);
      createTextView(textView.getText());
    }
    textView.setTextSize(textSize);

    measureChild(textView, widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Sets the subtitle and makes the view visible.
   *
   * @param text the subtitle to display
   */
  public void setSubtitle(String text) {
    textView.setText(text);
    setVisibility(View.VISIBLE);
  }

  /**
   * Hides the view.
   */
  public void hide() {
    // INVISIBLE keeps the view's layout space, so showing it again does not shift the layout.
    setVisibility(View.INVISIBLE);
  }

  /**
   * Sets the subtitle font size level.
   *
   * @param level the level
   */
  public void setFontSizeLevel(int level) {
    this.fontSizeLevel = level;
  }

}
