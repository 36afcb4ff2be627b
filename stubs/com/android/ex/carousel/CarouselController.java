// Stand-in for the RenderScript carousel's controller; keeps the cards, their textures and the
// rotation.
package com.android.ex.carousel;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Keeps the state of a {@link CarouselView}: its slots, its cards with their textures, and its
 * rotation. It asks the callback for the textures of the cards in and near the visible slots, and
 * drops the textures of cards that move away.
 */
public class CarouselController {

  int slotCount = 1;
  int visibleSlots = 1;
  int rowCount = 1;
  int prefetchCardCount;
  int fillDirection = 1;
  float rotation;
  int cardCount;
  Bitmap[] textures = new Bitmap[0];
  Bitmap[] detailTextures = new Bitmap[0];
  /** The x and y offsets of each detail texture: 2n and 2n + 1. */
  float[] detailOffsets = new float[0];
  private boolean[] requested = new boolean[0];
  private boolean[] detailRequested = new boolean[0];
  CarouselRS.CarouselCallback callback;
  private CarouselView.Info script;
  private CarouselView view;

  /**
   * Binds the controller to the script it runs and the view that shows it; nulls unbind it and
   * drop every texture.
   */
  public void setRS(CarouselView.Info script, CarouselView view) {
    if (script == null) {
      Arrays.fill(textures, null);
      Arrays.fill(detailTextures, null);
      Arrays.fill(requested, false);
      Arrays.fill(detailRequested, false);
      if (this.view != null) {
        this.view.invalidate();
      }
    }
    this.script = script;
    this.view = view;
    update();
  }

  CarouselView.Info getRS() {
    return script;
  }

  /** -1 lays the cards out from left to right, 1 from right to left. */
  public void setFillDirection(int direction) {
    fillDirection = direction;
    update();
  }

  /** Each slot of the ring is 2 pi / slotCount radians; the row scrolls one column per slot. */
  public void setCarouselRotationAngle(float angle) {
    rotation = angle;
    update();
  }

  /** Asks for the card's texture again; eraseCurrent shows the loading bitmap meanwhile. */
  public void invalidateTexture(int n, boolean eraseCurrent) {
    if (n < cardCount) {
      requested[n] = false;
      if (eraseCurrent) {
        textures[n] = null;
      }
      update();
    }
  }

  /** Asks for the card's detail texture again; eraseCurrent hides the current one meanwhile. */
  public void invalidateDetailTexture(int n, boolean eraseCurrent) {
    if (n < cardCount) {
      detailRequested[n] = false;
      if (eraseCurrent) {
        detailTextures[n] = null;
      }
      update();
    }
  }

  void createCards(int n) {
    cardCount = n;
    textures = Arrays.copyOf(textures, n);
    detailTextures = Arrays.copyOf(detailTextures, n);
    detailOffsets = Arrays.copyOf(detailOffsets, 2 * n);
    requested = Arrays.copyOf(requested, n);
    detailRequested = Arrays.copyOf(detailRequested, n);
    update();
  }

  boolean isRequested(int n) {
    return requested[n];
  }

  float slotAngle() {
    return (float) (2 * Math.PI / slotCount);
  }

  /** The column shown in the first slot, clamped so that the row never scrolls past its ends. */
  float firstColumn() {
    int columns = (cardCount + rowCount - 1) / rowCount;
    float last = Math.max(0, columns - visibleSlots);
    return Math.max(0f, Math.min(last, rotation / slotAngle()));
  }

  /**
   * Requests the textures of the cards in the visible columns (one more while scrolling) and the
   * prefetch count on each side; drops those outside, telling the callback.
   */
  void update() {
    if (script != null && callback != null) {
      int first = (int) firstColumn();
      int from = first * rowCount - prefetchCardCount;
      int to = (first + visibleSlots + 1) * rowCount + prefetchCardCount;
      for (int i = 0; i < cardCount; i++) {
        boolean near = i >= from && i < to;
        if (near && !requested[i]) {
          requested[i] = true;
          callback.onRequestTexture(i);
        } else if (!near && requested[i]) {
          requested[i] = false;
          textures[i] = null;
          callback.onInvalidateTexture(i);
        }
        if (near && !detailRequested[i]) {
          detailRequested[i] = true;
          callback.onRequestDetailTexture(i);
        } else if (!near && detailRequested[i]) {
          detailRequested[i] = false;
          detailTextures[i] = null;
          callback.onInvalidateDetailTexture(i);
        }
      }
    }
    if (view != null) {
      view.invalidate();
    }
  }
}
