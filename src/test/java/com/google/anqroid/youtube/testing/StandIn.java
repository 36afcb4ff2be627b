package com.google.anqroid.youtube.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.core.async.Callback;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Runs the stand-in server as the proxy for one test, with the device account of the seed user.
 */
public class StandIn extends ExternalResource {

  public static final String USER = "testuser";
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

  /** Runs the main looper until the condition holds, for at most thirty seconds. */
  public static void waitFor(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
    while (!condition.holds()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** A test's condition. */
  public interface Condition {
    boolean holds() throws Exception;
  }

  /** A callback that keeps its answer, for tests to wait on. */
  public static class Answer<R, V> implements Callback<R, V> {
    private volatile boolean done;
    public volatile V value;
    public volatile Exception error;

    @Override
    public void onResponse(R request, V response) {
      value = response;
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
