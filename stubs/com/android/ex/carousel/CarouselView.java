// Stand-in for the RenderScript carousel view; draws the card textures in a row.
package com.android.ex.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A carousel that shows its cards side by side, one column per visible slot and rowCount cards
 * to a column, instead of on a ring in 3D. It draws the textures its callback hands it on the
 * view's own canvas, scrolls by dragging, and turns taps and long presses into
 * {@link CarouselRS.CarouselCallback} calls.
 */
public class CarouselView extends SurfaceView implements SurfaceHolder.Callback {

  /** The script a carousel runs, by raw resource id; the row runs none. */
  public static class Info {
    public Info(int resId) {
    }
  }

  private final CarouselController controller = new CarouselController();
  private final GestureDetector gestures;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private int backgroundColor;
  private Bitmap backgroundBitmap;
  private Bitmap defaultBitmap;
  private Bitmap loadingBitmap;
  private float cardAspect = 1f;
  private int visibleDetails;
  private boolean dragging;

  public CarouselView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    getHolder().addCallback(this);
    gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        tap(e.getX(), e.getY());
        return true;
      }

      @Override
      public void onLongPress(MotionEvent e) {
        longPress((int) e.getX(), (int) e.getY());
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        scroll(dx);
        return true;
      }
    });
    controller.setRS(getRenderScriptInfo(), this);
  }

  public Info getRenderScriptInfo() {
    return new Info(0);
  }

  /** Returns the script the carousel runs, or null once it is destroyed. */
  public Info getRenderScriptGL() {
    return controller.getRS();
  }

  public void destroyRenderScriptGL() {
    controller.setRS(null, null);
  }

  public CarouselController getController() {
    return controller;
  }

  public void setCallback(CarouselRS.CarouselCallback callback) {
    controller.callback = callback;
    controller.update();
  }

  public void createCards(int n) {
    controller.createCards(n);
  }

  public int getCardCount() {
    return controller.cardCount;
  }

  public void setTextureForItem(int n, Bitmap bitmap) {
    if (n < controller.cardCount) {
      controller.textures[n] = bitmap;
      invalidate();
    }
  }

  /** Draws the detail at (x, y): x from the card's left edge, y from the view's top. */
  public void setDetailTextureForItem(int n, float x, float y, float lineX, float lineY,
      Bitmap bitmap) {
    if (n < controller.cardCount) {
      controller.detailTextures[n] = bitmap;
      controller.detailOffsets[2 * n] = x;
      controller.detailOffsets[2 * n + 1] = y;
      invalidate();
    }
  }

  public void setSlotCount(int n) {
    controller.slotCount = Math.max(1, n);
    controller.update();
  }

  public void setVisibleSlots(int n) {
    controller.visibleSlots = Math.max(1, n);
    controller.update();
  }

  public void setRowCount(int n) {
    controller.rowCount = Math.max(1, n);
    controller.update();
  }

  public void setPrefetchCardCount(int n) {
    controller.prefetchCardCount = n;
    controller.update();
  }

  /** Details are drawn for the first n visible columns. */
  public void setVisibleDetails(int n) {
    visibleDetails = n;
    invalidate();
  }

  /** Colour components from 0 to 1. */
  public void setBackgroundColor(float r, float g, float b, float a) {
    backgroundColor = Color.argb(a, r, g, b);
    invalidate();
  }

  public void setBackgroundBitmap(Bitmap bitmap) {
    backgroundBitmap = bitmap;
    invalidate();
  }

  /** Drawn for cards whose texture has not been asked for. */
  public void setDefaultBitmap(Bitmap bitmap) {
    defaultBitmap = bitmap;
    invalidate();
  }

  /** Drawn for cards whose texture has been asked for but has not come. */
  public void setLoadingBitmap(Bitmap bitmap) {
    loadingBitmap = bitmap;
    invalidate();
  }

  /** Only the matrix's y to x scale is used: it gives the card's height for its width. */
  public void setDefaultCardMatrix(float[] matrix) {
    float aspect = matrix[Matrix.MSCALE_Y] / matrix[Matrix.MSCALE_X];
    cardAspect = aspect > 0 && !Float.isInfinite(aspect) ? aspect : 1f;
    invalidate();
  }

  // Settings of the 3D ring, its camera, ruler and motion: a flat row has none of them.

  public void setRadius(float radius) {
  }

  public void setRowSpacing(float spacing) {
  }

  public void setOverscrollSlots(float slots) {
  }

  public void setSwaySensitivity(float sensitivity) {
  }

  public void setDrawRuler(boolean drawRuler) {
  }

  public void setDetailTextureAlignment(int alignment) {
  }

  public void setCardsFaceTangent(boolean faceTangent) {
  }

  public void setCardRotation(float rotation) {
  }

  public void setDragModel(int model) {
  }

  public void setLookAt(float[] eye, float[] at, float[] up) {
  }

  public void setStartAngle(float angle) {
  }

  /** Whether a long press on a card calls onCardLongPress. */
  public boolean interpretLongPressEvents() {
    return false;
  }

  // The row draws on the view's own canvas, so the surface's life cycle changes nothing here.

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  private RectF cardBounds(int n) {
    CarouselController c = controller;
    float width = (float) getWidth() / c.visibleSlots;
    float height = width * cardAspect;
    float column = n / c.rowCount - c.firstColumn();
    float left = c.fillDirection < 0 ? column * width : getWidth() - (column + 1) * width;
    float top = n % c.rowCount * height;
    return new RectF(left, top, left + width, top + height);
  }

  /** Returns the bounds of the card's detail texture, or null if none is shown. */
  private RectF detailBounds(int n, RectF card) {
    CarouselController c = controller;
    Bitmap detail = c.detailTextures[n];
    int column = n / c.rowCount - (int) c.firstColumn();
    if (detail == null || column < 0 || column >= visibleDetails) {
      return null;
    }
    float left = card.left + c.detailOffsets[2 * n];
    float top = c.detailOffsets[2 * n + 1];
    return new RectF(left, top, left + detail.getWidth(), top + detail.getHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (backgroundBitmap != null) {
      canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
    } else {
      canvas.drawColor(backgroundColor);
    }
    CarouselController c = controller;
    if (c.getRS() == null) {
      return;
    }
    for (int i = 0; i < c.cardCount; i++) {
      RectF card = cardBounds(i);
      if (card.right <= 0 || card.left >= getWidth()) {
        continue;
      }
      Bitmap texture = c.textures[i];
      if (texture == null) {
        texture = c.isRequested(i) ? loadingBitmap : defaultBitmap;
      }
      if (texture != null) {
        canvas.drawBitmap(texture, null, card, paint);
      }
      RectF detail = detailBounds(i, card);
      if (detail != null) {
        canvas.drawBitmap(c.detailTextures[i], null, detail, paint);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = gestures.onTouchEvent(event);
    int action = event.getActionMasked();
    if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
      // Settles on a whole column.
      dragging = false;
      CarouselController c = controller;
      c.setCarouselRotationAngle(Math.round(c.firstColumn()) * c.slotAngle());
      if (c.callback != null) {
        c.callback.onAnimationFinished(c.rotation);
      }
    }
    return handled || super.onTouchEvent(event);
  }

  private void scroll(float dx) {
    CarouselController c = controller;
    if (!dragging) {
      dragging = true;
      if (c.callback != null) {
        c.callback.onAnimationStarted();
      }
    }
    float columns = dx * c.visibleSlots / getWidth() * -c.fillDirection;
    c.setCarouselRotationAngle((c.firstColumn() + columns) * c.slotAngle());
  }

  private void tap(float x, float y) {
    CarouselController c = controller;
    if (c.callback == null || c.getRS() == null) {
      return;
    }
    // Details are drawn over the cards, so they are hit first.
    for (int i = 0; i < c.cardCount; i++) {
      RectF detail = detailBounds(i, cardBounds(i));
      if (detail != null && detail.contains(x, y)) {
        c.callback.onDetailSelected(i, (int) (x - detail.left), (int) (y - detail.top));
        return;
      }
    }
    for (int i = 0; i < c.cardCount; i++) {
      if (cardBounds(i).contains(x, y)) {
        c.callback.onCardSelected(i);
        return;
      }
    }
  }

  private void longPress(int x, int y) {
    CarouselController c = controller;
    if (c.callback == null || c.getRS() == null || !interpretLongPressEvents()) {
      return;
    }
    for (int i = 0; i < c.cardCount; i++) {
      RectF card = cardBounds(i);
      if (card.contains(x, y)) {
        Rect bounds = new Rect();
        card.round(bounds);
        c.callback.onCardLongPress(i, new int[] {x, y}, bounds);
        return;
      }
    }
  }
}
