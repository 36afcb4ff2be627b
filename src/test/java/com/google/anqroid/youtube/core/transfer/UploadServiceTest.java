package com.google.anqroid.youtube.core.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.BaseApplication;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.DeviceAuthorizer;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.DefaultGDataClient;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.SystemClock;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The upload service as the app binds it, sending files to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UploadServiceTest.App.class)
public class UploadServiceTest {

  /** The application the service casts to; only its preferences are used here. */
  public static class App extends BaseApplication {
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
    final List<Transfer.Status> statuses = new ArrayList<Transfer.Status>();
    final List<Transfer> removed = new ArrayList<Transfer>();

    @Override public void onRestored() {}
    @Override public void onStatusChanged(Transfer transfer) {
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
    app.getPreferences().edit()
        .putString("upload_policy", app.getString(R.string.upload_policy_always)).commit();
    file = new File(app.getFilesDir(), "clip.mp4");
    FileOutputStream out = new FileOutputStream(file);
    out.write(new byte[30000]);
    out.close();
    bind();
  }

  @After
  public void tearDown() {
    controller.destroy();
    proxyTo(server.getPort());
    server.stop();
  }

  /** Creates the service and connects to it as UploadPagedViewHelper does. */
  private TransferService.TransferBinder bind() {
    controller = Robolectric.buildService(UploadService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, UploadService.class), controller.get().onBind(null));
    recorder = new Recorder();
    connection = TransferServiceConnection.connect(app, UploadService.class, recorder);
    shadowOf(Looper.getMainLooper()).idle();
    return connection.getBinder();
  }

  private void proxyTo(int port) {
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  private Bundle extras() {
    Bundle extras = new Bundle();
    extras.putString("authAccount", AUTH.account);
    return extras;
  }

  private Transfer transfer() {
    return connection.getBinder().getSnapshot().get(file.getPath());
  }

  /** Runs the main looper until the condition holds, while the task threads work. */
  private static void await(Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static <V> V get(Callable<AtomicReference<V>> call) throws Exception {
    V value = call.call().get();
    assertNotNull(value);
    return value;
  }

  private static <V> Callback<GDataRequest, V> into(final AtomicReference<V> result) {
    return new Callback<GDataRequest, V>() {
      @Override
      public void onResponse(GDataRequest request, V response) {
        result.set(response);
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        throw new AssertionError(exception);
      }
    };
  }

  @Test
  public void queuedFileIsUploadedAndShowsInMyUploads() throws Exception {
    SchemeRegistry schemes = new SchemeRegistry();
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    BasicHttpParams params = new BasicHttpParams();
    DefaultHttpClient http =
        new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    http.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
    final DefaultGDataClient client = new DefaultGDataClient(app, new Executor() {
      @Override
      public void execute(Runnable command) {
        command.run();
      }
    }, http, new SystemClock(), new XmlParser(), false);
    client.init(new DeviceAuthorizer(http, app.getPreferences(),
        GDataRequests.DEVICE_REGISTRATION_URI), new com.google.anqroid.youtube.coreicecream
        .UserAuthorizer(AccountManager.get(app), app.getPreferences()),
        new AtomicReference<String>(), null);

    Uri destination = get(() -> {
      AtomicReference<Uri> uri = new AtomicReference<Uri>();
      client.requestUploadDestination(GDataRequests.getUploadDestinationRequest("Beach day",
          "Waves", Video.Privacy.UNLISTED, AUTH), into(uri));
      return uri;
    });
    connection.getBinder().addTransfer(file.getPath(), destination.toString(), extras());
    await(() -> !transfer().isActive());

    Transfer done = transfer();
    assertEquals(Transfer.Status.COMPLETED, done.status);
    assertEquals(30000, done.bytesTotal);
    assertEquals(30000, done.bytesTransfered);
    Video video = (Video) done.outputExtras.getSerializable("video");
    assertEquals("Beach day", video.title);
    assertEquals(Video.Privacy.UNLISTED, video.privacy);
    Page<Video> uploads = get(() -> {
      AtomicReference<Page<Video>> page = new AtomicReference<Page<Video>>();
      client.requestMyUploads(GDataRequests.getMyUploadsRequest(AUTH), into(page));
      return page;
    });
    assertEquals(video.id, uploads.entries.get(0).id);

    // The finished transfer and its video outlive the service.
    controller.destroy();
    bind();
    assertEquals(video.id, ((Video) transfer().outputExtras.getSerializable("video")).id);
  }

  @Test
  public void removedTransferStopsAndItsRowGoes() throws Exception {
    // A destination that takes the connection and never answers keeps the task running.
    ServerSocket silent = new ServerSocket(0);
    try {
      proxyTo(silent.getLocalPort());
      connection.getBinder().addTransfer(file.getPath(), "http://uploads.video.example/upload/x",
          extras());
      await(() -> transfer().bytesTransfered == 30000);
      connection.getBinder().removeTransfer(file.getPath());
      await(() -> recorder.removed.size() == 1);
    } finally {
      silent.close();
    }
    assertNull(transfer());
    controller.destroy();
    assertTrue(bind().getSnapshot().isEmpty());
  }

  @Test
  public void wifiOnlyByDefaultAndRemovingAWaitingTransferTwiceRemovesItOnce() throws Exception {
    app.getPreferences().edit().remove("upload_policy").commit();
    TransferService.TransferBinder binder = connection.getBinder();
    binder.addTransfer(file.getPath(), "http://uploads.video.example/upload/x", extras());
    shadowOf(Looper.getMainLooper()).idle();
    // The device's network is mobile, so the transfer waits.
    assertEquals(Transfer.Status.PENDING, transfer().status);
    binder.removeTransfer(file.getPath());
    binder.removeTransfer(file.getPath());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, recorder.removed.size());
  }

  @Test
  public void failingTransferIsRetriedWithBackoffThenFailed() throws Exception {
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    proxyTo(closed.getLocalPort());
    connection.getBinder().addTransfer(file.getPath(), "http://uploads.video.example/upload/x",
        extras());
    final ShadowLooper main = shadowOf(Looper.getMainLooper());
    await(() -> main.getNextScheduledTaskTime().toMillis() > android.os.SystemClock.uptimeMillis());
    // The first retry waits 2 s plus under 5 s of jitter.
    long wait = main.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis();
    assertTrue(wait >= 2000 && wait < 7000);
    await(() -> {
      main.idleFor(Duration.ofMinutes(11));
      return !transfer().isActive();
    });
    assertEquals(22, recorder.statuses.size());
    assertEquals(Transfer.Status.RUNNING, recorder.statuses.get(20));
    assertEquals(Transfer.Status.FAILED, recorder.statuses.get(21));
  }
}
