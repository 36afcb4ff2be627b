/*
 * Renders a playlist cover as stacked cards. blend keeps at most MAX_CARDS images and passes them
 * to draw, which paints them back to front. generatePlaceholder calls the same draw with null,
 * which paints blank dark-gray cards instead. Every card gets a white stroked border.
 */
package com.google.anqroid.youtube.app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.List;

/**
 * Draws images as a stack of cards, each a little lower and further right than the one behind it,
 * the first on top: the cover of a playlist.
 */
public class StackBitmapBlender {

  private static final int WIDTH_DP = 120;
  private static final int HEIGHT_DP = 90;
  private static final int OFFSET_DP = 4;
  private static final int MAX_CARDS = 3;

  private final Resources resources;

  public StackBitmapBlender(Resources resources) {
    this.resources = Preconditions.checkNotNull(resources);
  }

  public Bitmap blend(List<Bitmap> bitmaps) {
    // subList keeps the first three images at most. An empty list gives a full-size canvas with no
    // cards drawn.
    return draw(resources, bitmaps.subList(0, Math.min(MAX_CARDS, bitmaps.size())));
  }

  /** A stack of blank cards, shown until a playlist's cover arrives. */
  public static Bitmap generatePlaceholder(Resources resources) {
    return draw(resources, null);
  }

  private static Bitmap draw(Resources resources, List<Bitmap> bitmaps) {
    float density = resources.getDisplayMetrics().density;
    // The canvas is always sized for three cards, even when fewer are drawn, so every cover has
    // the same size. At density 2.0 a card is 240 by 180 pixels and the offset is 8, so the canvas
    // is 256 by 196.
    int offset = Math.round(OFFSET_DP * density);
    int cardWidth = Math.round(WIDTH_DP * density);
    int cardHeight = Math.round(HEIGHT_DP * density);
    int cards = bitmaps != null ? bitmaps.size() : MAX_CARDS;
    Bitmap stack = Bitmap.createBitmap(cardWidth + offset * (MAX_CARDS - 1),
        cardHeight + offset * (MAX_CARDS - 1), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(stack);
    Paint border = new Paint();
    border.setStyle(Paint.Style.STROKE);
    border.setColor(Color.WHITE);
    Paint blank = new Paint();
    blank.setColor(Color.DKGRAY);
    // Going from the last index down paints the later cards first. Card 0, at offset 0, is painted
    // last and lands on top, with the others peeking out below and to the right.
    for (int i = cards - 1; i >= 0; i--) {
      Rect card = new Rect(offset * i, offset * i, offset * i + cardWidth, offset * i + cardHeight);
      if (bitmaps != null) {
        // A null source rect scales the whole image to fill the card, whatever its aspect ratio.
        canvas.drawBitmap(bitmaps.get(i), null, card, null);
      } else {
        canvas.drawRect(card, blank);
      }
      canvas.drawRect(card, border);
    }
    return stack;
  }
}
