package com.google.anqroid.youtube.coreicecream.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Clears a one-pixel frame around a card texture, so that texture filtering fades the card's
 * edges instead of leaving them jagged when the card is drawn at an angle.
 */
final class AntiAliasedEdgePainter {

  private final Paint clearPaint = new Paint();

  AntiAliasedEdgePainter() {
    // CLEAR sets the covered pixels fully transparent, whatever the paint's color.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  void paint(Canvas canvas) {
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    // Top and bottom rows, then left and right columns: on a 256×256 canvas, rows 0 and 255 and
    // columns 0 and 255 are cleared, and the corners are cleared twice.
    canvas.drawRect(0, 0, w, 1, clearPaint);
    canvas.drawRect(0, h - 1, w, h, clearPaint);
    canvas.drawRect(0, 0, 1, h, clearPaint);
    canvas.drawRect(w - 1, 0, w, h, clearPaint);
  }
}
