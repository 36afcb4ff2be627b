package com.google.anqroid.youtube.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.transfer.TransferService;
import com.google.anqroid.youtube.core.transfer.UploadService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Runs the stand-in server as the proxy for one test, with the device account of the seed user.
 */
public class StandIn extends ExternalResource {

  /**
   * The seed user's name: the device account's name here, and the user_account preference that
   * Watching sets.
   */
  public static final String USER = "testuser";
  /**
   * Stored as this account's auth token under the token type "youtube".
   */
  public static final String TOKEN = "token-testuser";

  public StandInServer server;
  public Account account;

  @Override
  protected void before() throws Exception {
    server = StandInServer.startAsProxy();
    account = new Account(USER, "com.google");
    AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    shadowOf(accountManager).addAuthenticator("com.google");
    shadowOf(accountManager).addAccount(account);
    accountManager.setAuthToken(account, "youtube", TOKEN);
  }

  @Override
  protected void after() {
    server.stop();
  }

  public YouTubeApplication app() {
    return (YouTubeApplication) RuntimeEnvironment.getApplication();
  }

  /** Lets the screens bind the upload service, as the platform would; returns its binder. */
  public TransferService.TransferBinder serveUploads() {
    // Set before the service is created, so that creation already sees mounted storage.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    TransferService.TransferBinder uploads = (TransferService.TransferBinder)
        Robolectric.buildService(UploadService.class).create().get().onBind(null);
    // Later bindService calls for UploadService get this same binder, so the test and the screens
    // share one service.
    shadowOf(app()).setComponentNameAndServiceForBindService(
        new ComponentName(app(), UploadService.class), uploads);
    return uploads;
  }

  /** The list or grid inside the activity's paged view. */
  public static AbsListView list(Activity activity, int pagedViewId) {
    // Precondition: the list or grid is the paged view's first child.
    return (AbsListView) ((ViewGroup) activity.findViewById(pagedViewId)).getChildAt(0);
  }

  /** The list's items, headers and footers aside. */
  public static ListAdapter unwrap(AbsListView list) {
    ListAdapter adapter = list.getAdapter();
    // Headers and footers wrap the items' adapter, so positions and counts here are those of the
    // items alone.
    return adapter instanceof WrapperListAdapter
        ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
  }

  /** The items of the activity's paged view, once there are that many. */
  public static ListAdapter items(Activity activity, int pagedViewId, int count)
      throws Exception {
    AbsListView list = list(activity, pagedViewId);
    // Only an exact count ends the wait; fewer or more items time out. The null check keeps unwrap
    // from giving null before an adapter is set.
    waitFor(() -> list.getAdapter() != null && unwrap(list).getCount() == count);
    return unwrap(list);
  }

  /** Runs the main looper until the condition holds, for at most thirty seconds. */
  public static void waitFor(Condition condition) throws Exception {
    // Real time, not the looper's clock, since idle() does not move that clock.
    long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
    while (!condition.holds()) {
      // The condition is checked before the deadline, so one that holds at once never fails.
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      // Sleeps so that work on other threads can post to the looper between idles.
      Thread.sleep(10);
    }
  }

  /** A test's condition. */
  public interface Condition {
    boolean holds() throws Exception;
  }

  /** A callback that keeps its answer, for tests to wait on. */
  public static class Answer<R, V> implements Callback<R, V> {
    /**
     * Volatile because the callback may run on another thread while get() polls.
     */
    private volatile boolean done;
    public volatile V value;
    public volatile Exception error;

    @Override
    public void onResponse(R request, V response) {
      value = response;
      // done is written last, so a reader that sees it also sees value or error.
      done = true;
    }

    @Override
    public void onError(R request, Exception exception) {
      error = exception;
      done = true;
    }

    /** Waits for the answer and returns the value; fails on an error. */
    public V get() throws Exception {
      waitFor(new Condition() {
        @Override
        public boolean holds() {
          return done;
        }
      });
      // An error wins even when a value came as well.
      if (error != null) {
        throw new AssertionError(error);
      }
      return value;
    }

    /** Waits for the answer and returns the error; fails on a value. */
    public Exception getError() throws Exception {
      waitFor(new Condition() {
        @Override
        public boolean holds() {
          return done;
        }
      });
      if (error == null) {
        throw new AssertionError("no error, got " + value);
      }
      return error;
    }
  }
}
