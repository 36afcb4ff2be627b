// Stand-in for the RenderScript carousel script wrapper; here it only names the callback.
package com.android.ex.carousel;

import android.graphics.Rect;

/**
 * Holds the callback through which a {@link CarouselView} asks its owner for card textures and
 * reports taps, long presses and the end of a scroll.
 */
public final class CarouselRS {

  private CarouselRS() {
  }

  /** Receives a carousel's texture requests and touch events; indices are card indices. */
  public interface CarouselCallback {
    void onRequestTexture(int n);

    void onInvalidateTexture(int n);

    void onRequestDetailTexture(int n);

    void onInvalidateDetailTexture(int n);

    void onRequestGeometry(int n);

    void onInvalidateGeometry(int n);

    void onCardSelected(int n);

    void onCardLongPress(int n, int[] touchPosition, Rect detailCoordinates);

    void onDetailSelected(int n, int x, int y);

    void onAnimationStarted();

    void onAnimationFinished(float carouselRotationAngle);
  }
}
