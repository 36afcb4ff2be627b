package com.google.anqroid.youtube.coreicecream.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The carousel's cards, drawn from an adapter's views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdapterCarouselTest {

  @Test
  public void adapterItemsBecomeCardsAndATapClicksTheItem() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(context, 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = new View(getContext());
        view.setBackgroundColor(getItem(position));
        return view;
      }
    };
    adapter.addAll(Color.RED, Color.GREEN, Color.BLUE);
    AdapterCarousel carousel = new AdapterCarousel(context);
    carousel.setVisibleSlots(3);
    carousel.setCardSize(40, 40);
    carousel.layout(0, 0, 300, 100);
    final int[] clicked = {-1, 0};
    carousel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clicked[0] = position;
        clicked[1] = ((ColorDrawable) view.getBackground()).getColor();
      }
    });
    carousel.setAdapter(adapter);

    // Cards are 100 px wide in a row; the middle of each shows its item's texture once rendered.
    Bitmap screen = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
    for (int i = 0; i < 3000 && screen.getPixel(250, 50) != Color.BLUE; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      carousel.draw(new Canvas(screen));
    }
    assertEquals(Color.RED, screen.getPixel(50, 50));
    assertEquals(Color.GREEN, screen.getPixel(150, 50));
    assertEquals(Color.BLUE, screen.getPixel(250, 50));

    long now = SystemClock.uptimeMillis();
    carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 50, 0));
    carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 50, 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, clicked[0]);
    assertEquals(Color.GREEN, clicked[1]);
    carousel.destroy();
  }
}
