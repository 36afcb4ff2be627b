package com.google.anqroid.youtube.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.anqroid.youtube.R;

/**
 * A button that shows a thumbnail on a stack of cards above its label, with an anchor for a
 * contextual menu.
 */
public class StackButton extends LinearLayout {

  private final ImageView thumbnail;
  private final TextView text;
  private final View contextualMenuAnchor;
  private final int missingThumbnailId;

  public StackButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    // Attaching to this layout makes the inflated views its children, so the lookups below find
    // them.
    LayoutInflater.from(context).inflate(R.layout.stack_button, this, true);
    thumbnail = (ImageView) findViewById(R.id.stack_button_thumbnail);
    text = (TextView) findViewById(R.id.stack_button_text);
    contextualMenuAnchor = findViewById(R.id.stack_button_menu_anchor);
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StackButton);
    text.setText(attributes.getText(R.styleable.StackButton_stackText));
    // 0 means the attribute is unset, and the layout's own image then stays.
    int thumbnailId = attributes.getResourceId(R.styleable.StackButton_stackThumbnail, 0);
    if (thumbnailId != 0) {
      thumbnail.setImageResource(thumbnailId);
    }
    // Falls back to the default missing-thumbnail drawable when the attribute is unset.
    missingThumbnailId = attributes.getResourceId(
        R.styleable.StackButton_stackMissingThumbnail, R.drawable.ic_missing_thumbnail);
    // Recycled only after the last read, since the array can't be used afterwards.
    attributes.recycle();
  }

  public void setText(CharSequence label) {
    text.setText(label);
  }

  public void setThumbnail(int resId) {
    thumbnail.setImageResource(resId);
  }

  public void setThumbnail(Bitmap bitmap) {
    thumbnail.setImageBitmap(bitmap);
  }

  /** Shows that there is no thumbnail to show. */
  public void setThumbnailMissing() {
    thumbnail.setImageResource(missingThumbnailId);
  }

  /** The view a contextual menu for this button attaches to; hidden until one is attached. */
  public View getContextualMenuAnchor() {
    return contextualMenuAnchor;
  }
}
