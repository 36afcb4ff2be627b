/*
 * Shows the items of an Adapter as textured cards on a RenderScript carousel. Layout attributes
 * are read once and cached, so later setters can recompute the camera, start angle and card
 * matrix. The inner CarouselCallback observes the adapter and also receives carousel events. It
 * turns each request into a Message whose what is item*2 for a card or item*2+1 for a detail, and
 * whose arg1 is an operation code. These messages pass one at a time through a UI handler. The
 * adapter builds views on the UI thread, a background thread draws them into bitmaps, and a shared
 * version counter discards textures built before the latest data change.
 */
package com.google.anqroid.youtube.coreicecream.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.android.ex.carousel.CarouselRS;
import com.android.ex.carousel.CarouselView;
import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @see android.widget.AdapterView
 * 
 */
public class AdapterCarousel extends CarouselView {

  private final AntiAliasedEdgePainter antiAliasedPainter = new AntiAliasedEdgePainter();
  private final String detailViewTag;
  /**
   * Static, so it is shared by all instances and decoded only by the first constructor that finds
   * it null.
   */
  private static Bitmap loadingBitmap;
  private final CarouselCallback carouselCallback;
  /**
   * Stays null until cards are created or state is restored. It holds the angle reported when an
   * animation finishes, is reapplied on surface change and card creation, and is saved with
   * instance state.
   */
  private Float carouselRotation;
  /**
   * True from surfaceChanged until surfaceDestroyed. It gates drawing in dispatchDraw and
   * gatherTransparentRegion.
   */
  private boolean surfaceReady;
  /**
   * Set only in the deferred detach runnable and cleared on attach. While true, layout calls are
   * ignored.
   */
  private boolean detached;

  private AdapterView.OnItemClickListener onItemClickListener;
  private AdapterView.OnItemLongClickListener onItemLongClickListener;
  /**
   * Written when a long press is handled while a listener is set, so it keeps the touch point of
   * the most recent such press.
   */
  private int[] lastTouchPosition;
  private Adapter adapter;

  /**
   * Cached carousel parameters.
   */
  private float radius;
  private int rowCount;
  private float rowSpacing;
  private int visibleSlotCount;
  private int slotCount;
  private float cameraZ;
  private int cardWidth;
  private int cardHeight;
  private int detailWidth;
  private int detailHeight;
  private boolean splitDetailViews;

  public AdapterCarousel(Context context) {
    this(context, null);
  }

  public AdapterCarousel(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Adapter views are searched for a child with this tag. That child becomes the separate detail
    // texture.
    detailViewTag = context.getString(R.string.carousel_detail_view_tag);

    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.Carousel);

    radius = styledAttrs.getFloat(R.styleable.Carousel_radius, 1);
    rowCount = styledAttrs.getInt(R.styleable.Carousel_rowCount, 1);
    rowSpacing = styledAttrs.getFloat(R.styleable.Carousel_rowSpacing, 0f);
    visibleSlotCount = styledAttrs.getInt(R.styleable.Carousel_visibleSlots, 1);
    slotCount = styledAttrs.getInt(R.styleable.Carousel_slotCount, 1);
    cameraZ = styledAttrs.getFloat(R.styleable.Carousel_cameraZ, 0f);
    cardWidth = styledAttrs.getDimensionPixelSize(R.styleable.Carousel_cardWidth, 0);
    cardHeight = styledAttrs.getDimensionPixelSize(R.styleable.Carousel_cardHeight, 0);
    detailWidth = styledAttrs.getDimensionPixelSize(R.styleable.Carousel_detailWidth, 0);
    detailHeight = styledAttrs.getDimensionPixelSize(R.styleable.Carousel_detailHeight, 0);
    splitDetailViews = styledAttrs.getBoolean(R.styleable.Carousel_splitDetailViews, false);
    setOverscrollSlots(styledAttrs.getFloat(R.styleable.Carousel_overscrollSlots, 0));
    setSwaySensitivity(styledAttrs.getFloat(R.styleable.Carousel_swaySensitivity, 0));

    styledAttrs.recycle();

    // A translucent format, a fully transparent background and on-top z-order let the window
    // behind show through. setBackgroundBitmap reverses all three.
    getHolder().setFormat(PixelFormat.RGBA_8888);

    // Add transparency.

    setBackgroundColor(0, 0, 0, 0);

    setZOrderOnTop(true);

    // Set some defaults for the camera and view angle.

    getController().setFillDirection(-1);
    setRadius(radius);
    setRowCount(rowCount);
    setRowSpacing(rowSpacing);

    setVisibleSlots(visibleSlotCount);
    setVisibleDetails(visibleSlotCount);

    // Must follow setVisibleSlots, because setSlotCount reads visibleSlotCount to compute the
    // start angle.
    setSlotCount(slotCount);

    setDrawRuler(false);

    setDetailTextureAlignment(258);

    // Create a placeholder bitmap.
    if (loadingBitmap == null) {
      loadingBitmap = BitmapFactory.decodeResource(getContext().getResources(),
          R.drawable.carousel_loading);
    }
    setDefaultBitmap(loadingBitmap);
    setLoadingBitmap(loadingBitmap);

    setCardsFaceTangent(true);
    setCardRotation((float) -Math.PI / 2f);
    setDragModel(2);
    // For example, 5 visible slots prefetch 20 cards.
    setPrefetchCardCount(visibleSlotCount * 4);

    // setCameraZ reads the cached radius, so it must come after setRadius.
    setCameraZ(cameraZ);
    setCardSize(cardWidth, cardHeight);

    // Created last. setSplitDetailViews and setAdapter dereference carouselCallback, so they must
    // not run before this point.
    carouselCallback = new CarouselCallback();
    setCallback(carouselCallback);
  }

  public void setSplitDetailViews(boolean flag) {
    if (splitDetailViews != flag) {
      splitDetailViews = flag;
      // Bumps the data version so every texture is rebuilt. Card textures hide the tagged detail
      // view when split, and show it otherwise.
      carouselCallback.onChanged();
    }
  }

  @Override
  public void setRadius(float radius) {
    this.radius = radius;
    super.setRadius(radius);
  }

  /**
   * Set the position of the camera for the carousel. The camera looks at
   * <0, 0, -radius>.
   * 
   * @see CarouselRS#setLookAt(float[], float[], float[])
   * @param cameraZ The cameraZ.
   */
  public void setCameraZ(float cameraZ) {
    float[] eyeVec = { 0f, 0f, cameraZ };
    // Uses radius as it is now, so a later setRadius does not move the look-at point until
    // setCameraZ is called again.
    float[] atVec = { 0f, 0f, -radius };
    float[] upVec = { 0f, 1f, 0f };

    this.setLookAt(eyeVec, atVec, upVec);
  }

  @Override
  public void setSlotCount(int slotCount) {
    super.setSlotCount(slotCount);
    this.slotCount = slotCount;

    // Re-calculate the start angle so that the middle card is in the front and
    // rotated 90 degrees.
    float slotWidth = (float) ((2 * Math.PI) / slotCount);
    // Example: slotCount 8 and 3 visible slots give slotWidth = 2π/8 ≈ 0.785, so startAngle ≈
    // 1.571 + 2 × 0.785 / 2 ≈ 2.356.
    float startAngle = 1.5707964f + (((float) visibleSlotCount - 1) * slotWidth / 2);
    this.setStartAngle(startAngle);
  }

  @Override
  public void setVisibleSlots(int visibleSlotCount) {
    super.setVisibleSlots(visibleSlotCount);
    super.setVisibleDetails(visibleSlotCount);
    this.visibleSlotCount = visibleSlotCount;
  }

  @Override
  public void setRowCount(int rowCount) {
    super.setRowCount(rowCount);
    this.rowCount = rowCount;
  }

  @Override
  public void setRowSpacing(float rowSpacing) {
    super.setRowSpacing(rowSpacing);
    this.rowSpacing = rowSpacing;
  }

  /**
   * Sets the card size to use when creating texture for cards. (width, height)
   * 
   * @param cardWidth The card width.
   * @param cardHeight The card height.
   */
  public void setCardSize(int cardWidth, int cardHeight) {
    this.cardWidth = cardWidth;
    this.cardHeight = cardHeight;

    Matrix matrix = new Matrix();
    // The y scale is height divided by width, so a card 200 wide and 100 high gets a y scale of
    // 0.5 and no change in x.
    matrix.setScale(1f, (float) this.cardHeight / (float) this.cardWidth);

    float[] matVals = new float[9];
    matrix.getValues(matVals);
    setDefaultCardMatrix(matVals);
  }

  /**
   * Sets the size to use when creating detail views. (width, height)
   * 
   * @param detailWidth The detail width.
   * @param detailHeight The detail height.
   */
  public void setDetailSize(int detailWidth, int detailHeight) {
    this.detailWidth = detailWidth;
    this.detailHeight = detailHeight;
  }

  @Override
  public void setBackgroundBitmap(Bitmap bm) {
    // Switches to an opaque format and drops on-top z-order, because the bitmap now fills the
    // background.
    getHolder().setFormat(PixelFormat.RGBX_8888);
    super.setBackgroundBitmap(bm);
    setZOrderOnTop(false);
  }

  /**
   * Registers a callback to be invoked when an item has been clicked.
   * 
   * @param listener The callback that will be invoked.
   * @see android.widget.AdapterView#setOnItemClickListener
   */
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  /**
   * Register a callback to be invoked when an item has been long clicked.
   * 
   * @param listener The callback that will be invoked.
   * @see android.widget.AdapterView#setOnItemLongClickListener
   */
  public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
    onItemLongClickListener = listener;
  }

  @Override
  public boolean interpretLongPressEvents() {
    return true;
  }

  public void setAdapter(Adapter adapter) {
    // A null adapter is rejected. The observer moves from the old adapter to the new one before
    // the rebuild is queued.
    Preconditions.checkNotNull(adapter);
    if (this.adapter != null) {
      this.adapter.unregisterDataSetObserver(carouselCallback);
    }
    this.adapter = adapter;
    this.adapter.registerDataSetObserver(carouselCallback);
    // Builds the cards from the new adapter's items.
    carouselCallback.onChanged();
  }

  @Override
  public Info getRenderScriptInfo() {
    return new Info(R.raw.carousel_script);
  }

  public void destroy() {
    // Quits the background thread before RenderScript teardown. Rasterization requests still
    // pending after this never run.
    carouselCallback.onDestroy();
    destroyRenderScriptGL();
  }

  @Override
  public void destroyRenderScriptGL() {
    // The null check makes repeated calls, such as from destroy and again from the superclass, do
    // nothing after the first.
    if (getRenderScriptGL() != null) {
      getController().setRS(null, null);
      super.destroyRenderScriptGL();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // Reapplies the remembered rotation so the carousel keeps its angle across surface changes and
    // restored state.
    if (carouselRotation != null) {
      getController().setCarouselRotationAngle(carouselRotation);
    }
    super.surfaceChanged(holder, format, w, h);
    // Set only after the superclass has configured the surface, which unlocks drawing in
    // dispatchDraw.
    surfaceReady = true;
    invalidate();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
    super.surfaceDestroyed(holder);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle state = new Bundle();
    Parcelable superState = super.onSaveInstanceState();
    if (superState != null) {
      state.putParcelable("super", superState);
    }
    if (carouselRotation != null) {
      state.putFloat("rotation", carouselRotation);
    }
    return state;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle bundle = (Bundle) state;
    // The cast assumes the Bundle built by onSaveInstanceState. Bundle.getFloat returns 0 for a
    // missing key, so carouselRotation becomes 0 rather than staying null.
    carouselRotation = bundle.getFloat("rotation");
    Parcelable superState = bundle.getParcelable("super");
    if (superState != null) {
      super.onRestoreInstanceState(superState);
    }
  }

  /**
   * Serves as both the adapter's DataSetObserver and the carousel's event sink. arg1 codes are 1
   * for data change, 2 for texture request, 3 for texture ready, 4 for click and 5 for long press.
   */
  private class CarouselCallback extends DataSetObserver implements CarouselRS.CarouselCallback {

    /**
     * True while one carousel message is in flight on uiHandler. It is read and written only under
     * the carouselMessageQueue lock.
     */
    private boolean isCarouselMessageScheduled = false;
    /**
     * Pool of views for reuse. offer drops views once 64 are held, and poll returns null when
     * empty, so the adapter then inflates a fresh view.
     */
    private final ArrayBlockingQueue<View> recycleBin = new ArrayBlockingQueue<View>(64);
    private final Queue<Message> carouselMessageQueue = new LinkedList<Message>();
    /**
     * Incremented on each data change. Requests carry the value current when they were made, so
     * work from an older data set can be recognised.
     */
    private final AtomicInteger version = new AtomicInteger();
    /**
     * Per-texture record of the version last requested, indexed item*2 for a card and item*2+1 for
     * a detail. The value -1 marks an invalidated texture.
     */
    private int[] textureVersions = new int[0];
    private final HandlerThread bgThread = new HandlerThread(CarouselCallback.class.getSimpleName());
    private final Handler bgHandler;
    private final Handler uiHandler;

    public CarouselCallback() {
      bgThread.start();
      bgHandler = new Handler(bgThread.getLooper()) {
        public void handleMessage(Message msg) {
          // Runs on bgThread. arg2 carries the version that was current when the UI thread asked
          // for this texture.
          int textureIndex = msg.what;
          boolean isDetailView = (textureIndex & 1) == 1;
          View srcView = (View) msg.obj;
          View detailView = srcView.findViewWithTag(detailViewTag);
          Message newMsg;
          // Rasterizes only when no data change happened in between. Otherwise the view is dropped
          // and a fresh request is queued.
          if (msg.arg2 == version.get()) {
            if (isDetailView) {
              Bitmap bitmap = createTexture(detailView, detailWidth, detailHeight, false);
              newMsg = Message.obtain(uiHandler, textureIndex, 3, msg.arg2, bitmap);
              queueCarouselMessage(newMsg);
            } else {
              if (detailView != null) {
                // When detail views are split, the card drawing hides the detail subview, which is
                // drawn separately as the odd-indexed texture.
                detailView.setVisibility(splitDetailViews ? View.GONE : View.VISIBLE);
              }
              Bitmap bitmap = createTexture(srcView, cardWidth, cardHeight, true);
              newMsg = Message.obtain(uiHandler, textureIndex, 3, msg.arg2, bitmap);
              queueCarouselMessage(newMsg);
            }
          } else {
            // The data set changed since the request, so request the texture again.
            newMsg = Message.obtain(uiHandler, textureIndex, 2, 0);
            queueCarouselMessage(newMsg);
          }
          // The source view returns to the pool in both branches once it is no longer needed.
          recycleView(srcView);
        }
      };
      uiHandler = new Handler() {
        public void handleMessage(Message msg) {
          // Runs on the main looper, because the Handler was created on the thread that
          // constructed the carousel, which is where adapter.getView is called.
          int version = CarouselCallback.this.version.get();
          int textureIndex = msg.what;
          int index = textureIndex / 2;
          boolean isDetailView = (textureIndex & 1) == 1;
          switch (msg.arg1) {
            case 1:
              // A change to the data set occurred, so process all requests to
              // invalidate the current textures.
              removeCarouselMessages(-1);
              int cardCount = getCardCount();
              int textureCount = 2 * cardCount;
              for (int i = 0; i < textureCount; i++) {
                // Any texture whose recorded version differs from the current one is invalidated,
                // so the carousel requests it again.
                if (getTextureVersion(i) != version) {
                  int j = i / 2;
                  boolean needDetailTexture = (i & 1) == 1;
                  if (needDetailTexture) {
                    getController().invalidateDetailTexture(j, !splitDetailViews);
                  } else {
                    getController().invalidateTexture(j, false);
                  }
                }
              }
              // Cards and the version array are rebuilt only when the item count changed. Existing
              // textures are simply re-requested.
              int newSize = adapter.getCount();
              if (newSize != cardCount) {
                setCardSize(cardWidth, cardHeight);
                createCards(newSize);
                // Arrays.copyOf pads new slots with 0. onChanged increments the version before
                // queuing this message, so the version is at least 1 here, and 0 never matches it.
                // New slots therefore always count as needing a texture.
                createTextureVersions(2 * newSize);
              }
              break;
            case 2:
              // A texture is required, use the Adapter to return it.
              if (index < adapter.getCount() && index < getCardCount()) {
                int oldVersion = getTextureVersion(textureIndex);
                // Recording the version before building the view means a second request for the
                // same texture in the same version is ignored.
                if (oldVersion != version) {
                  setTextureVersion(textureIndex, version);
                  View view = adapter.getView(index, getConvertView(), null);
                  // A detail was requested but the adapter's view has no tagged detail child, so
                  // nothing is rendered for it.
                  if (isDetailView && view.findViewWithTag(detailViewTag) == null) {
                    recycleView(view);
                    break;
                  }
                  bgHandler.sendMessage(Message.obtain(bgHandler, textureIndex, 0, version, view));
                }
              }
              break;
            case 3:
              // Set the texture from a view.
              if (msg.arg2 == version) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (isDetailView) {
                  // Bottom-aligns the detail. For example, a view 800 high with a bitmap 200 high
                  // gives top = 600.
                  float top = getHeight() - bitmap.getHeight();
                  setDetailTextureForItem(index, 0, top, 0, 0, bitmap);
                } else {
                  setTextureForItem(index, bitmap);
                }
              } else {
                // The texture is stale, so request it again.
                Message newMsg = Message.obtain(uiHandler, textureIndex, 2, 0);
                queueCarouselMessage(newMsg);
              }
              break;
            case 4:
              // A card or detail was clicked, process via the adapter.
              if (onItemClickListener != null && index < adapter.getCount()) {
                View view = adapter.getView(index, getConvertView(), null);
                // There is no AdapterView parent, so the parent is null and the id is 0.
                onItemClickListener.onItemClick(null, view, index, 0);
                recycleView(view);
              }
              break;
            case 5:
              // An item was long clicked, process via the adapter.
              if (onItemLongClickListener != null && index < adapter.getCount()) {
                View view = adapter.getView(index, getConvertView(), null);
                lastTouchPosition = (int[]) msg.obj;
                onItemLongClickListener.onItemLongClick(null, view, index, 0);
                recycleView(view);
              }
              break;
            default:
              break;
          }
          // Sends the next queued message only after this one is handled, so at most one carousel
          // message sits in uiHandler at a time.
          synchronized (carouselMessageQueue) {
            Message nextMessage = carouselMessageQueue.poll();
            if (nextMessage != null) {
              sendMessage(nextMessage);
            } else {
              isCarouselMessageScheduled = false;
            }
          }
        }
      };
    }

    private synchronized void setTextureVersion(int index, int textureVersion) {
      // Writes past the end are ignored, which covers indices left over from before the array
      // shrank.
      if (index < textureVersions.length) {
        textureVersions[index] = textureVersion;
      }
    }

    private synchronized int getTextureVersion(int index) {
      return textureVersions[index];
    }

    private synchronized void createTextureVersions(int size) {
      textureVersions = Arrays.copyOf(textureVersions, size);
    }

    private void queueCarouselMessage(Message msg) {
      synchronized (carouselMessageQueue) {
        // The first message goes straight to uiHandler. Later ones wait in the queue until the
        // handler drains them one by one.
        if (!isCarouselMessageScheduled) {
          isCarouselMessageScheduled = true;
          uiHandler.sendMessage(msg);
        } else {
          carouselMessageQueue.offer(msg);
        }
      }
    }

    /**
     * Remove queued messages whose what matches the given texture index.
     */
    private void removeCarouselMessages(int textureIndex) {
      synchronized (carouselMessageQueue) {
        Iterator<Message> it = carouselMessageQueue.iterator();
        while (it.hasNext()) {
          Message msg = it.next();
          if (msg.what == textureIndex) {
            it.remove();
          }
        }
      }
    }

    public void onDestroy() {
      bgThread.quit();
    }

    @Override
    public void onChanged() {
      // The increment happens before the rebuild message is queued, so every request already in
      // flight is stale when the rebuild runs.
      version.incrementAndGet();
      Message newMsg = Message.obtain(uiHandler, -1, 1, 0);
      queueCarouselMessage(newMsg);
    }

    @Override
    public void onRequestTexture(int index) {
      Message newMsg = Message.obtain(uiHandler, index * 2, 2, 0);
      queueCarouselMessage(newMsg);
    }

    @Override
    public void onInvalidateTexture(int index) {
      index *= 2;
      removeCarouselMessages(index);
      // Background messages use the texture index as their what, so this cancels rasterization
      // that has not started yet.
      bgHandler.removeMessages(index);
      // The value -1 never equals a live version, so the next request for this texture is rendered
      // again.
      setTextureVersion(index, -1); // Invalid version
    }

    @Override
    public void onRequestDetailTexture(int index) {
      // Without split detail views the detail is part of the card image, so no separate texture is
      // requested.
      if (splitDetailViews) {
        Message newMsg = Message.obtain(uiHandler, index * 2 + 1, 2, 0);
        queueCarouselMessage(newMsg);
      }
    }

    @Override
    public void onInvalidateDetailTexture(int index) {
      index = index * 2 + 1;
      removeCarouselMessages(index);
      bgHandler.removeMessages(index);
      setTextureVersion(index, -1); // Invalid version
    }

    @Override
    public void onRequestGeometry(int index) {
    }

    @Override
    public void onInvalidateGeometry(int index) {
    }

    @Override
    public void onCardSelected(int position) {
      Message msg = Message.obtain(uiHandler, position * 2, 4, 0);
      queueCarouselMessage(msg);
    }

    @Override
    public void onCardLongPress(int position, int[] touchPosition, Rect boundingRect) {
      Message msg = Message.obtain(uiHandler, position * 2, 5, 0, touchPosition);
      queueCarouselMessage(msg);
    }

    @Override
    public void onDetailSelected(int position, int x, int y) {
      // A detail tap uses the odd index, but the UI handler divides by 2, so it reaches the same
      // item as a card tap.
      Message msg = Message.obtain(uiHandler, position * 2 + 1, 4, 0);
      queueCarouselMessage(msg);
    }

    @Override
    public void onAnimationStarted() {
      // Not used
    }

    @Override
    public void onAnimationFinished(float carouselRotationAngle) {
      carouselRotation = carouselRotationAngle;
    }

    private View getConvertView() {
      return recycleBin.poll();
    }

    private void recycleView(View view) {
      recycleBin.offer(view);
    }
  }

  public int[] getLastTouchPosition() {
    return lastTouchPosition;
  }

  /**
   * Measures the view at exactly width by height and lays it out. It copies the drawing cache into
   * a mutable ARGB_8888 bitmap before the cache is destroyed, and returns null if no cache was
   * produced. Edge borders are painted only when addBorders is true, which is the card path.
   */
  public Bitmap createTexture(View view, int width, int height, boolean addBorders) {
    int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    view.measure(widthSpec, heightSpec);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.buildDrawingCache();
    Bitmap bitmap = view.getDrawingCache();
    if (bitmap != null) {
      bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    view.destroyDrawingCache();

    if (addBorders && bitmap != null) {
      Canvas canvas = new Canvas(bitmap);
      antiAliasedPainter.paint(canvas);
    }
    return bitmap;
  }

  @Override
  public boolean gatherTransparentRegion(Region region) {
    // Until the surface is ready, returns true without the superclass's transparent-region
    // calculation.
    return !surfaceReady ? true : super.gatherTransparentRegion(region);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (!surfaceReady) {
      // Draws children to a throwaway canvas while no surface exists, so nothing reaches the
      // screen.
      canvas = new Canvas();
    }
    super.dispatchDraw(canvas);
  }

  @Override
  protected void onWindowVisibilityChanged(final int visibility) {
    // On GONE, requests layout now and defers the superclass handling to a later message-loop
    // pass.
    if (visibility == View.GONE) {
      requestLayout();
      post(new Runnable() {
        @Override
        public void run() {
          AdapterCarousel.super.onWindowVisibilityChanged(visibility);
        }
      });
    } else {
      super.onWindowVisibilityChanged(visibility);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    detached = false;
    super.onAttachedToWindow();
  }

  @Override
  public void layout(int l, int t, int r, int b) {
    // Layout is ignored after the deferred detach has run, until the view is attached again.
    if (!detached) {
      super.layout(l, t, r, b);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Detach is deferred. The runnable lays the view out at zero size, then blocks further layout,
    // then runs the superclass detach.
    requestLayout();
    post(new Runnable() {
      @Override
      public void run() {
        layout(0, 0, 0, 0);
        detached = true;
        AdapterCarousel.super.onDetachedFromWindow();
      }
    });
  }

  @Override
  public void createCards(int n) {
    super.createCards(n);
    // Defaults the rotation to 0 the first time cards are created, then applies whichever angle is
    // current.
    if (carouselRotation == null) {
      carouselRotation = 0f;
    }
    getController().setCarouselRotationAngle(carouselRotation);
  }
}
