/*
 * Children are laid out side by side, each as wide as this view, and the horizontal scroll offset
 * decides which one is in view. A Scroller animates snaps, and computeScroll applies its position
 * frame by frame. onInterceptTouchEvent takes over a gesture from the children once it turns into
 * a horizontal drag. onTouchEvent then moves the content with the finger and, on release, snaps to
 * the nearest screen or the flung-to one. Every path goes through select, which updates
 * currentScreen, the tab and the listener only when the screen changes.
 */
package com.google.anqroid.youtube.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A view group that shows its children side by side as full-size screens, one at a time, with a
 * tab per screen. A horizontal swipe or a tab tap moves to another screen; the listener hears of
 * each change. Subclasses draw the tabs.
 */
public abstract class AbstractWorkspace extends ViewGroup {

  /** How a screen came to be selected. */
  public enum SelectionMethod {
    /**
     * TAP comes from snapToScreenByTap, SWIPE from a touch release, and SET from setCurrentScreen.
     */
    TAP, SWIPE, SET
  }

  /** Hears which screen is selected. */
  public interface OnTabSelectedListener {
    void onTabSelected(int index, SelectionMethod how);
  }

  /**
   * Duration of every snap animation.
   */
  private static final int SNAP_MILLIS = 300;

  private final Scroller scroller;
  /**
   * Pixels a finger must move before the gesture counts as a drag.
   */
  private final int touchSlop;
  /**
   * Minimum flick speed, in pixels per second, before a release counts as a fling.
   */
  private final int minFlingVelocity;
  private VelocityTracker velocityTracker;
  private OnTabSelectedListener listener;
  /**
   * Not adjusted when children change, so getTabIndex and onLayout allow for it being out of
   * range.
   */
  private int currentScreen;
  private float downX;
  private float downY;
  private float lastX;
  private boolean dragging;

  public AbstractWorkspace(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new Scroller(context);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
  }

  /** Rebuilds the tabs from the children. */
  protected abstract void recreate();

  /** Shows the tab as selected. */
  protected abstract void selectTab(int tabIndex);

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  /** The tab of a screen, or -1 when there is no such screen. */
  public int getTabIndex(int screen) {
    // Tab and screen indexes are the same; for example, with 3 children, screen 3 gives -1.
    return screen >= 0 && screen < getChildCount() ? screen : -1;
  }

  public int getSelectedTabIndex() {
    return getTabIndex(currentScreen);
  }

  /** Shows the screen at once. */
  public void setCurrentScreen(int screen) {
    // With 3 children, 5 becomes 2 and -1 becomes 0.
    screen = clamp(screen);
    // Stops any running snap so that it does not move the view away from the jump.
    scroller.forceFinished(true);
    scrollTo(screen * getWidth(), 0);
    select(screen, SelectionMethod.SET);
  }

  /** Scrolls to the screen of a tapped tab. */
  public void snapToScreenByTap(int screen) {
    snapToScreen(screen, SelectionMethod.TAP);
  }

  private void snapToScreen(int screen, SelectionMethod how) {
    screen = clamp(screen);
    // For example, with a width of 480 and a scroll of 700, screen 1 gives dx = 480 - 700 = -220.
    int dx = screen * getWidth() - getScrollX();
    scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_MILLIS);
    invalidate();
    // Selection and notice happen as the animation starts, not when it ends.
    select(screen, how);
  }

  private void select(int screen, SelectionMethod how) {
    if (screen != currentScreen) {
      currentScreen = screen;
      selectTab(getTabIndex(screen));
      if (listener != null) {
        listener.onTabSelected(screen, how);
      }
    }
  }

  private int clamp(int screen) {
    // With no children, min gives -1 and max lifts it to 0.
    return Math.max(0, Math.min(screen, getChildCount() - 1));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Every child is measured to exactly this view's size.
    int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
    int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).measure(width, height);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r - l;
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
    }
    // Skipped while a snap is running, so a layout pass does not cut the animation short.
    if (scroller.isFinished()) {
      scrollTo(clamp(currentScreen) * width, 0);
    }
  }

  @Override
  public void computeScroll() {
    // True while the animation runs; postInvalidate asks for the next frame.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), 0);
      postInvalidate();
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = event.getX();
        downY = event.getY();
        // A touch during a snap is taken at once so the finger can catch the moving content.
        dragging = !scroller.isFinished();
        break;
      case MotionEvent.ACTION_MOVE:
        float dx = Math.abs(event.getX() - downX);
        // Needs movement past the slop and more horizontal than vertical; lastX is reset so the
        // drag starts from here without a jump.
        if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
          dragging = true;
          lastX = event.getX();
        }
        break;
      default:
        dragging = false;
    }
    // True takes the rest of the gesture away from the child.
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        scroller.forceFinished(true);
        downX = lastX = event.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
        // The content moves opposite to the finger and stays within the first and last screens. A
        // 30-pixel move left raises the scroll by 30.
        int x = (int) Math.max(0, Math.min(maxX, getScrollX() + lastX - event.getX()));
        scrollTo(x, 0);
        lastX = event.getX();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getXVelocity();
        // For example, with a width of 480 and a scroll of 700, (700 + 240) / 480 gives screen 1.
        int nearest = getWidth() == 0 ? currentScreen
            : (getScrollX() + getWidth() / 2) / getWidth();
        // A positive speed means the finger moved right, so the result is at most the previous
        // screen. From screen 2, a fling gives 1 even if 2 is nearest; snapToScreen clamps the
        // result.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && velocity > minFlingVelocity) {
          nearest = Math.min(nearest, currentScreen - 1);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
            && velocity < -minFlingVelocity) {
          // A leftward fling moves to at least the next screen.
          nearest = Math.max(nearest, currentScreen + 1);
        }
        snapToScreen(nearest, SelectionMethod.SWIPE);
        velocityTracker.recycle();
        velocityTracker = null;
        dragging = false;
        break;
      default:
        break;
    }
    return true;
  }
}
