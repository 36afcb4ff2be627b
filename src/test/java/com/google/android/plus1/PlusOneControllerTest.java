/*
 * Checks that a +1 toggled through the controller's editor is still shown after a reload in which
 * the server keeps reporting the old value. An anonymous PlusOneModel always serves the item as
 * not plus-oned with count 5, and it throws on every write. The controller runs its work on two
 * direct executors. A listener copies each delivered value into last, which the assertions read
 * right after each call.
 */
package com.google.android.plus1;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** The +1 controller's edits over the server's values. */
@RunWith(RobolectricTestRunner.class)
public class PlusOneControllerTest {
  private final Uri uri = Uri.parse("http://v/1");
  /**
   * Written by the listener on every delivered value. It can be read right after a call because
   * both executors run tasks on the calling thread.
   */
  private PlusOne last;

  @Test
  public void unsyncedToggleStaysOverStaleServerValue() throws Exception {
    PlusOneModel offlineApi = new PlusOneModel() {
      @Override
      public PlusOneStatus getAccountStatus() {
        return null;
      }

      @Override
      public PlusOne getPlusOne(Uri item) {
        return null;
      }

      @Override
      public Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris) {
        // The server's answer never changes: not plus-oned, count 5, whatever edits are made.
        return Collections.singletonMap(uri, new PlusOne(uri, false, null, 5));
      }

      @Override
      public void setPlusOne(Uri item, boolean value) throws IOException {
        // Every write fails, so the toggle below is never confirmed and exists only on the
        // controller's side.
        throw new IOException("offline");
      }
    };
    // With Runnable::run as both executors, each load and edit finishes before the call returns.
    PlusOneController controller = new PlusOneController(offlineApi, new PlusOneMemoryStore(),
        Runnable::run, Runnable::run);
    PlusOneController.ValueListener<PlusOne> listener =
        new PlusOneController.ValueListener<PlusOne>() {
          @Override
          public void onNewValue(PlusOne value) {
            last = value;
          }

          @Override
          public void onError(Exception e) {
          }
        };
    controller.addPlusOneListener(Collections.singleton(uri), listener);
    assertEquals(new PlusOne(uri, false, null, 5), last);

    // The toggle flips the flag and raises the count from 5 to 6 even though the write throws.
    controller.edit().setPlusOne(uri, true);
    assertEquals(new PlusOne(uri, true, null, 6), last);

    // Registering again fetches false/5 from the server, and the listener still gets true/6, so
    // the unsynced edit is laid over the fetched value.
    controller.addPlusOneListener(Collections.singleton(uri), listener);
    assertEquals(new PlusOne(uri, true, null, 6), last);
  }
}
