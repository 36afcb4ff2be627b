/*
 * Exercises PlusOneButton over DefaultPlusOneClient under Robolectric, with https traffic sent
 * through a proxy server started in setUp. A shadow AccountManager issues "plusone-" plus the
 * account name whenever no +1 token is stored, so an invalidated token gets a fresh value. setUp
 * registers one account with both tokens and builds the client to post callbacks to the main
 * looper while network work runs on one background thread. waitFor idles the main looper until a
 * condition holds; the tests redirect https.proxyPort to make requests fail and then succeed.
 */
package com.google.anqroid.youtube.plus1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.BaseApplication;
import com.google.anqroid.youtube.core.async.UserAuthorizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The +1 button as the watch page shows it, over DefaultPlusOneClient and the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlusOneButtonTest.App.class, shadows = PlusOneButtonTest.Authenticator.class)
public class PlusOneButtonTest {
  /**
   * The +1 token type; the Authenticator only issues new tokens of this type.
   */
  private static final String PLUS_ONE = "Manage your +1's";

  /** The application as the button needs it: a BaseApplication with a user authorizer. */
  public static class App extends BaseApplication {
    private UserAuthorizer userAuthorizer;

    @Override
    public Analytics getAnalytics() {
      return null;
    }

    @Override
    public synchronized UserAuthorizer getUserAuthorizer() {
      // Built on the first call; the method is synchronized, so concurrent callers share one
      // instance.
      if (userAuthorizer == null) {
        userAuthorizer = new com.google.anqroid.youtube.coreicecream.UserAuthorizer(
            AccountManager.get(this), getPreferences());
      }
      return userAuthorizer;
    }
  }

  /** The device's authenticator: once a +1 token is invalidated, it issues a fresh one. */
  @Implements(AccountManager.class)
  public static class Authenticator extends ShadowAccountManager {
    @Implementation
    @Override
    protected String blockingGetAuthToken(Account account, String type, boolean notify) {
      // A stored token wins; only when none is stored and the type is PLUS_ONE is one issued.
      String token = super.blockingGetAuthToken(account, type, notify);
      if (token == null && type.equals(PLUS_ONE)) {
        token = "plusone-" + account.name;
        // The issued token is stored, so peekAuthToken afterwards sees it, which
        // revokedTokenIsRefreshedOnce checks.
        setAuthToken(account, type, token);
      }
      return token;
    }
  }

  private final Account account = new Account("testuser", "com.google");
  private final ExecutorService background = Executors.newSingleThreadExecutor();
  private StandInServer server;
  private AccountManager accounts;
  private Activity activity;
  private DefaultPlusOneClient client;

  @Before
  public void setUp() {
    server = StandInServer.startAsProxy();
    App app = (App) Robolectric.setupActivity(Activity.class).getApplication();
    accounts = AccountManager.get(app);
    shadowOf(accounts).addAccount(account);
    accounts.setAuthToken(account, UserAuthorizer.AUTH_TOKEN_TYPE, "token-testuser");
    accounts.setAuthToken(account, PLUS_ONE, "plusone-testuser");
    // Stores testuser under "user_account" in the preferences that App hands to its
    // UserAuthorizer.
    app.getPreferences().edit().putString("user_account", "testuser").apply();
    activity = Robolectric.setupActivity(Activity.class);
    client = new DefaultPlusOneClient(app.getPackageName(), "dev-key", accounts,
        new Handler(Looper.getMainLooper())::post, background);
  }

  @After
  public void tearDown() {
    server.stop();
    // shutdownNow interrupts any request still running on the background thread.
    background.shutdownNow();
  }

  @Test
  public void revokedTokenIsRefreshedOnce() {
    // A different token is stored first; the test expects the client to end with
    // "plusone-testuser", the value the Authenticator issues.
    accounts.setAuthToken(account, PLUS_ONE, "plusone-testuser-old");
    PlusOneButton button = signedInButton();
    button.setUri(watchUri("nl-cello"));
    waitFor(() -> text(button).equals("2 +1s"));
    assertIcon(R.drawable.plus_one_on, button);
    assertEquals("plusone-testuser", accounts.peekAuthToken(account, PLUS_ONE));
  }

  @Test
  public void unreachableStandInShowsErrorAndATapRetries() {
    PlusOneButton button = signedInButton();
    // Port 1 makes https connections fail, so the button should show its error text.
    System.setProperty("https.proxyPort", "1");
    button.setUri(watchUri("nl-aurora"));
    waitFor(() -> text(button).equals("+1 is not available. Tap to retry."));
    assertIcon(R.drawable.plus_one_error, button);

    // The proxy is pointed back at the server before the tap, so the retry can succeed.
    System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    button.performClick();
    waitFor(() -> text(button).equals("One +1"));
  }

  @Test
  public void statusThatFailedIsFetchedAgain() throws Exception {
    System.setProperty("https.proxyPort", "1");
    assertFalse(client.canUserPlusOne("testuser"));
    // Submitting an empty task and waiting on it lets the single background thread finish the
    // failed fetch queued before it.
    background.submit(() -> { }).get();

    System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    // A later call must fetch the status again rather than keep the failed result.
    waitFor(() -> client.canUserPlusOne("testuser"));
  }

  /** A button set up as the watch page does, once the client says the user can +1. */
  private PlusOneButton signedInButton() {
    PlusOneButton button = new PlusOneButton(activity);
    button.init(activity, client);
    // Waits until the client reports the user can +1, so the button starts from the signed-in
    // state.
    waitFor(() -> client.canUserPlusOne("testuser"));
    return button;
  }

  private static Uri watchUri(String videoId) {
    return Uri.parse("http://watch.example/watch?v=" + videoId);
  }

  private static String text(PlusOneButton button) {
    // Child 1 is the label; child 0 holds the icon as its background.
    return String.valueOf(((TextView) button.getChildAt(1)).getText());
  }

  private void assertIcon(int drawable, PlusOneButton button) {
    // Constant states are compared because each getDrawable call can return a separate instance.
    assertEquals(activity.getDrawable(drawable).getConstantState(),
        ((ViewGroup) button.getChildAt(0)).getBackground().getConstantState());
  }

  /** Runs the main looper until the condition holds; fails after five seconds. */
  private static void waitFor(BooleanSupplier condition) {
    // Polls every 10 ms for up to five seconds, idling the main looper each round to run posted
    // callbacks.
    for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      LockSupport.parkNanos(10_000_000);
    }
  }
}
