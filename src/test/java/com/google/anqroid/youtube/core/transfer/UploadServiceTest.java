/*
 * Exercises UploadService under Robolectric through TransferServiceConnection. Each test starts a
 * proxy server, sets the upload policy to "always", writes a 30000-byte file and binds a Recorder
 * that logs status changes and removals. A test adds a transfer through the binder and aims the
 * http.proxyPort system property at a socket that never answers or at a port that refuses
 * connections. It then runs the main looper until the expected state appears. tearDown destroys
 * the service, points the property back at the server's port and then stops the server.
 */
package com.google.anqroid.youtube.core.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.BaseApplication;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.UserAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The upload service as the app binds it: its policy, progress and retry rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UploadServiceTest.App.class)
public class UploadServiceTest {

  /** The application the service casts to; only its preferences are used here. */
  public static class App extends BaseApplication {
    /**
     * Both hooks return null, so the service runs here with no analytics and no authorizer; only
     * the preferences inherited from BaseApplication are used.
     */
    @Override
    public Analytics getAnalytics() {
      return null;
    }

    @Override
    public UserAuthorizer getUserAuthorizer() {
      return null;
    }
  }

  /** Records the service's notifications: each status change, and removals. */
  private static class Recorder implements TransferService.Listener {
    /**
     * Statuses are kept in notification order, so a test can check the status at a given position
     * in the sequence.
     */
    final List<Transfer.Status> statuses = new ArrayList<Transfer.Status>();
    final List<Transfer> removed = new ArrayList<Transfer>();

    @Override public void onRestored() {}
    @Override public void onStatusChanged(Transfer transfer) {
      // The status value is copied at call time, so later changes to the transfer do not rewrite
      // the recorded history.
      statuses.add(transfer.status);
    }
    @Override public void onSize(Transfer transfer) {}
    @Override public void onProgress(Transfer transfer) {}
    @Override public void onRemoved(Transfer transfer) {
      removed.add(transfer);
    }
  }

  private static final UserAuth AUTH = new UserAuth("testuser", "token-testuser");

  private App app;
  private StandInServer server;
  private ServiceController<UploadService> controller;
  private TransferServiceConnection connection;
  private Recorder recorder;
  private File file;

  @Before
  public void setUp() throws IOException {
    server = StandInServer.startAsProxy();
    app = (App) RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // "Always" lets transfers start on the device's mobile network; the Wi-Fi tests remove this
    // key to get the default policy.
    app.getPreferences().edit()
        .putString("upload_policy", app.getString(R.string.upload_policy_always)).commit();
    // The file is 30000 zero bytes; tests compare bytesTransfered against this size to know the
    // whole body was sent.
    file = new File(app.getFilesDir(), "clip.mp4");
    FileOutputStream out = new FileOutputStream(file);
    out.write(new byte[30000]);
    out.close();
    bind();
  }

  @After
  public void tearDown() {
    controller.destroy();
    // The property is aimed back at the live server before it stops, undoing any test that
    // redirected it.
    proxyTo(server.getPort());
    server.stop();
  }

  /** Creates the service and connects to it as UploadPagedViewHelper does. */
  private TransferService.TransferBinder bind() {
    // create() only runs onCreate; the binder from onBind is registered with the shadow
    // application so the bindService inside TransferServiceConnection.connect receives it.
    controller = Robolectric.buildService(UploadService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, UploadService.class), controller.get().onBind(null));
    recorder = new Recorder();
    connection = TransferServiceConnection.connect(app, UploadService.class, recorder);
    // Idling the main looper delivers the service connection, after which getBinder returns the
    // binder.
    shadowOf(Looper.getMainLooper()).idle();
    return connection.getBinder();
  }

  private void proxyTo(int port) {
    // The tests rely on the service's HTTP requests following the http.proxyPort property, so
    // changing it redirects uploads without changing the upload URL.
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  private Bundle extras() {
    Bundle extras = new Bundle();
    // "authAccount" is the value of AccountManager.KEY_ACCOUNT_NAME.
    extras.putString("authAccount", AUTH.account);
    return extras;
  }

  private Transfer transfer() {
    // The snapshot is keyed by file path; a removed transfer gives null.
    return connection.getBinder().getSnapshot().get(file.getPath());
  }

  /** Runs the main looper until the condition holds, while the task threads work. */
  private static void await(Callable<Boolean> condition) throws Exception {
    // Polls every 5 ms for up to 10 s, idling the main looper each round so callbacks posted from
    // task threads are delivered.
    for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void removedTransferStopsAndItsRowGoes() throws Exception {
    // A destination that takes the connection and never answers keeps the task running.
    ServerSocket silent = new ServerSocket(0);
    try {
      proxyTo(silent.getLocalPort());
      connection.getBinder().addTransfer(file.getPath(), "http://uploads.video.example/upload/x",
          extras());
      // Once the whole file is counted as sent, the task is blocked waiting for a response, so the
      // removal below hits a running transfer.
      await(() -> transfer().bytesTransfered == 30000);
      connection.getBinder().removeTransfer(file.getPath());
      await(() -> recorder.removed.size() == 1);
    } finally {
      silent.close();
    }
    assertNull(transfer());
    // A fresh service starts with an empty snapshot, so the removed transfer is not brought back.
    controller.destroy();
    assertTrue(bind().getSnapshot().isEmpty());
  }

  @Test
  public void wifiOnlyByDefaultAndRemovingAWaitingTransferTwiceRemovesItOnce() throws Exception {
    // With no stored policy the default applies, which this test expects to be Wi-Fi only.
    app.getPreferences().edit().remove("upload_policy").commit();
    TransferService.TransferBinder binder = connection.getBinder();
    binder.addTransfer(file.getPath(), "http://uploads.video.example/upload/x", extras());
    shadowOf(Looper.getMainLooper()).idle();
    // The device's network is mobile, so the transfer waits.
    assertEquals(Transfer.Status.PENDING, transfer().status);
    binder.removeTransfer(file.getPath());
    // The second remove targets a path that is already gone and must not notify again, so exactly
    // one removal is recorded.
    binder.removeTransfer(file.getPath());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, recorder.removed.size());
  }

  @Test
  public void wifiOnlyTransferKeepsRunningOnWifiWhenMobileThenGoesDown() throws Exception {
    app.getPreferences().edit().remove("upload_policy").commit();
    ServerSocket silent = new ServerSocket(0);
    try {
      proxyTo(silent.getLocalPort());
      connection.getBinder().addTransfer(file.getPath(), "http://uploads.video.example/upload/x",
          extras());
      // The active network becomes Wi-Fi and that is broadcast; a later broadcast that mobile went
      // down must not stop the transfer, because the active network is still Wi-Fi.
      NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
          ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
      shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
          .setActiveNetworkInfo(wifi);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
          .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
          .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
              DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
              NetworkInfo.State.DISCONNECTED)));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(Transfer.Status.RUNNING, transfer().status);
    } finally {
      silent.close();
    }
  }

  @Test
  public void failingTransferIsRetriedWithBackoffThenFailed() throws Exception {
    // The port is bound and then closed, so it is free and connections to it are refused, which
    // makes each attempt fail quickly.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    proxyTo(closed.getLocalPort());
    connection.getBinder().addTransfer(file.getPath(), "http://uploads.video.example/upload/x",
        extras());
    final ShadowLooper main = shadowOf(Looper.getMainLooper());
    // Waits until the main looper's next task lies in the future, that is, until the retry delay
    // after the first failure has been posted.
    await(() -> main.getNextScheduledTaskTime().toMillis() > android.os.SystemClock.uptimeMillis());
    // The first retry waits 2 s plus under 5 s of jitter.
    long wait = main.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis();
    assertTrue(wait >= 2000 && wait < 7000);
    // Each poll moves the clock forward 11 minutes, so every backoff delay elapses; polling
    // repeats because each attempt runs on a task thread.
    await(() -> {
      main.idleFor(Duration.ofMinutes(11));
      return !transfer().isActive();
    });
    // The exact count of 22 notifications pins down how many attempts are made, so changing the
    // retry limit changes this number; the last attempt's RUNNING is followed by FAILED.
    assertEquals(22, recorder.statuses.size());
    assertEquals(Transfer.Status.RUNNING, recorder.statuses.get(20));
    assertEquals(Transfer.Status.FAILED, recorder.statuses.get(21));
  }
}
