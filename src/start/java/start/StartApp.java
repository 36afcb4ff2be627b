package start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.anqroid.youtube.app.honeycomb.LauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import standin.StandInServer;

/**
 * The start: runs the app in its host here, Robolectric, against the stand-in server with its seed
 * data, from the launcher, on a phone screen or (with -Dstart.screen=tablet) a tablet screen. It
 * writes what the screen shows, as a PNG and as its visible texts, under the directory that
 * -Dstart.out names: first the start with the terms dialog, then the home once they are accepted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  public static void main(String[] args) {
    Result result = new JUnitCore().run(StartApp.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // The exit code is 0 only when the test passed, so a calling script can check it.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    if ("tablet".equals(System.getProperty("start.screen"))) {
      // The qualifiers are set before any activity is built, so tablet resources are chosen from
      // the start.
      RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
    }
    File out = new File(System.getProperty("start.out", "target/start"));
    out.mkdirs();
    StandInServer server = StandInServer.startAsProxy();
    try {
      // The device's account, which the user may sign in with.
      Account account = new Account("testuser", "com.google");
      AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
      // The account type is registered with an authenticator before an account of that type is
      // added.
      shadowOf(accounts).addAuthenticator("com.google");
      shadowOf(accounts).addAccount(account);
      // Tokens are preset for both token types, so asking for either returns one without a prompt.
      accounts.setAuthToken(account, "youtube", "token-testuser");
      accounts.setAuthToken(account, "Manage your +1's", "plusone-testuser");

      Robolectric.buildActivity(LauncherActivity.class).setup();
      // The launcher only forwards, so the home class is read from the intent it started; the
      // phone and the tablet homes are both followed this way.
      Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      @SuppressWarnings("unchecked")
      Class<? extends Activity> homeClass =
          (Class<? extends Activity>) Class.forName(home.getComponent().getClassName());
      // The home is built with the launcher's intent, so its extras reach the activity.
      Activity activity = Robolectric.buildActivity(homeClass, home).setup().get();
      settle();
      write(activity, new File(out, "1-start"));

      Dialog terms = ShadowDialog.getLatestDialog();
      // When no terms dialog is showing, 2-home shows the same screen as 1-start.
      if (terms instanceof AlertDialog && terms.isShowing()) {
        ((AlertDialog) terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
      }
      write(activity, new File(out, "2-home"));
      System.out.println("The screens are in " + out);
    } finally {
      server.stop();
    }
  }

  /** Lets the app's requests to the stand-in and their answers run for a while. */
  private static void settle() throws InterruptedException {
    // Thirty rounds of 100 ms give about three seconds. idle runs the tasks posted to the main
    // thread, and the sleep gives background requests time to answer.
    for (int i = 0; i < 30; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
  }

  /** Writes the activity's window, with a dialog that shows over it, and their visible texts. */
  private static void write(Activity activity, File base) throws Exception {
    View decor = activity.getWindow().getDecorView();
    // createBitmap throws on a zero width or height, which a decor view that was never laid out
    // would have.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
        Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Black first, so transparent parts of the window come out black in the PNG.
    canvas.drawColor(Color.BLACK);
    decor.draw(canvas);
    PrintWriter texts = new PrintWriter(base.getPath() + ".txt", "UTF-8");
    collectTexts(decor, texts);
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      View dialogView = dialog.getWindow().getDecorView();
      // 0x99 is about 60% opaque black, which dims the window under the dialog.
      canvas.drawColor(0x99000000);
      canvas.save();
      // The dialog is drawn centered on the window's bitmap.
      canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
          (bitmap.getHeight() - dialogView.getHeight()) / 2f);
      dialogView.draw(canvas);
      canvas.restore();
      texts.println("-- dialog --");
      collectTexts(dialogView, texts);
    }
    texts.close();
    try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    }
  }

  private static void collectTexts(View view, PrintWriter texts) {
    // Views that are hidden, or have no part on screen, are skipped with all their children.
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    // Empty texts are left out.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      // Children are walked depth-first in child order, so texts appear in the order the views
      // were added.
      for (int i = 0; i < group.getChildCount(); i++) {
        collectTexts(group.getChildAt(i), texts);
      }
    }
  }
}
