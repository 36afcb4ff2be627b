/*
 * Keeps every known transfer in memory, keyed by file path, and loads them from a database when
 * the service is created. It runs each active transfer as a TransferTask on its own thread
 * whenever the network is connected, external storage is mounted and shouldRun allows it. Task
 * callbacks arrive on worker threads and are posted to a handler on the main looper, so the maps,
 * the store updates and the Listener callbacks all happen on that one thread. ping() is the
 * reconcile step: it starts or pauses tasks to match current conditions and posts termination when
 * nothing is active. Failed transfers are retried with exponential backoff, and clients bind to
 * reach TransferBinder.
 */
package com.google.anqroid.youtube.core.transfer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.BaseApplication;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs file transfers in the background, retrying failed ones with backoff.
 * 
 */
public abstract class TransferService extends Service implements
    TransferTask.Listener {

  /**
   * A transfer whose failure count would exceed this is marked FAILED; progress resets the count,
   * so this limits failures with no progress in between.
   */
  private static final int MAX_FAILURES = 20;

  private static final int BACKOFF_BASE_MS = 1000;

  /**
   * Cap on the exponential part of the retry delay, ten minutes.
   */
  private static final int BACKOFF_MAX_MS = 10 * 60 * 1000;

  /**
   * The random jitter added to each retry delay is in the range 0 to 4999 ms.
   */
  private static final int BACKOFF_JITTER_MS = 5000;

  /**
   * Message codes handled by MainHandler; worker-thread callbacks, the database restore and retry
   * timers post these.
   */
  private static final int MSG_RESTORE = 1;
  private static final int MSG_SIZE = 2;
  private static final int MSG_PROGRESS = 3;
  private static final int MSG_CANCEL = 4;
  private static final int MSG_COMPLETE = 5;
  private static final int MSG_ERROR = 6;
  private static final int MSG_TERMINATE = 7;
  private static final int MSG_RETRY = 8;

  private Random random;

  private TransferBinder binder;

  private Set<Listener> listeners;

  /**
   * All known transfers, including completed and failed ones, until they are explicitly removed.
   */
  private Map<String, MutableTransfer> transfers;
  /**
   * Transfers with a live task; ping treats presence here as running, even after a pause, until
   * the task reports its cancel.
   */
  private Map<String, TransferTask> tasks;
  /**
   * Failures since the transfer's last progress report; drives both the backoff exponent and the
   * MAX_FAILURES limit.
   */
  private Map<String, Integer> failures;
  /**
   * Transfers waiting for a scheduled MSG_RETRY; ping counts them as running so they are not
   * restarted before the delay ends.
   */
  private HashSet<String> backedOff;
  /**
   * Paths whose removal was requested; a cancel or error for them deletes the transfer, while a
   * completion clears the mark.
   */
  private HashSet<String> toBeRemoved;

  private MainHandler mainHandler;

  private TransfersDbHelper store;

  /**
   * Until the database restore arrives ping does nothing, so no transfer is started or terminated
   * against a half-filled map.
   */
  private boolean restored;

  /**
   * Only read from preferences when the subclass names a policy key; otherwise it stays false and
   * shouldRun does not require wifi.
   */
  private boolean transferOnWifiOnly;

  private MediaMountedReceiver mediaMountedReceiver;

  private NetworkStateReceiver networkStateReceiver;

  private SharedPreferences preferences;

  private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;

  protected static Intent createIntent(Context context,
      Class<? extends TransferService> cls) {
    return new Intent(context, cls);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    L.d("creating transfer service");

    random = new Random();
    transfers = new HashMap<String, TransferService.MutableTransfer>();
    tasks = new HashMap<String, TransferTask>();
    failures = new HashMap<String, Integer>();
    backedOff = new HashSet<String>();
    toBeRemoved = new HashSet<String>();
    listeners = new CopyOnWriteArraySet<Listener>();
    mainHandler = new MainHandler();
    binder = new TransferBinder();

    mediaMountedReceiver = new MediaMountedReceiver();
    mediaMountedReceiver.register();

    networkStateReceiver = new NetworkStateReceiver();
    networkStateReceiver.register();

    // Preferences are loaded only when a policy key exists, so preferences and preferencesListener
    // stay null otherwise; onDestroy checks the listener for that reason.
    if (!TextUtils.isEmpty(getTransferPolicyPreference())) {
      preferences = ((BaseApplication) getApplication()).getPreferences();
      transferOnWifiOnly = getTransferOnWifiOnlyPreference();
      preferencesListener = new PreferencesListener();
      preferences.registerOnSharedPreferenceChangeListener(preferencesListener);
    }

    // Starting itself makes the service started, not just bound, so it outlives its clients until
    // MSG_TERMINATE calls stopSelf.
    startService(createIntent(this, getClass()));

    store =
        TransfersDbHelper.getInstance(getApplicationContext(),
            getDatabaseName());
    // The restore is asynchronous; the list comes back as MSG_RESTORE on the main handler, which
    // calls restore().
    store.restore(mainHandler, MSG_RESTORE);
  }

  protected abstract TransferTask createTask(MutableTransfer transfer,
      TransferTask.Listener listener);

  protected abstract String getDatabaseName();

  protected abstract String getTransferPolicyPreference();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service if its process is killed; recreation
    // runs onCreate and restores from the store again.
    return START_STICKY;
  }

  /**
   * No task exists after a restore, so any active transfer stored in another state, such as
   * RUNNING, is reset to PENDING and written back before ping decides what to start.
   */
  private void restore(List<Transfer> restoredTransfers) {
    int activeCount = 0;
    for (Transfer restoredTransfer : restoredTransfers) {
      MutableTransfer transfer = new MutableTransfer(restoredTransfer);
      transfers.put(transfer.filePath, transfer);
      if (transfer.isActive()) {
        if (transfer.status != Transfer.Status.PENDING) {
          transfer.status = Transfer.Status.PENDING;
          store.update(transfer.getImmutable());
        }
        activeCount++;
      }
    }
    L.d("restored " + activeCount + " transfers");
    restored = true;
    for (Listener listener : listeners) {
      listener.onRestored();
    }
    ping();
  }

  /**
   * For each active transfer, compares whether it should run with whether it counts as running.
   * Example: connectivity drops while a task runs, so shouldRun is false and isRunning is true,
   * and pauseTransfer cancels it. A transfer that is PENDING, with no task and no backoff, is
   * started once conditions allow. With zero active transfers a MSG_TERMINATE is posted; adding or
   * removing a transfer cancels it.
   */
  protected final void ping() {
    if (!restored) {
      return;
    }
    int activeCount = 0;
    boolean connected = networkStateReceiver.isConnected();
    boolean mediaMounted = mediaMountedReceiver.isMediaMounted();
    for (MutableTransfer transfer : transfers.values()) {
      if (transfer.isActive()) {
        activeCount++;
        boolean shouldRun = connected && mediaMounted && shouldRun(transfer);
        boolean isRunning =
            tasks.containsKey(transfer.filePath)
                || backedOff.contains(transfer.filePath);
        if (shouldRun && !isRunning) {
          startTransfer(transfer);
        } else if (!shouldRun && isRunning) {
          pauseTransfer(transfer);
        }
      }
    }
    if (activeCount == 0) {
      mainHandler.sendMessage(Message.obtain(mainHandler, MSG_TERMINATE));
    }
  }

  // Override to implement other conditions for running transfers.
  protected boolean shouldRun(MutableTransfer transfer) {
    return !transferOnWifiOnly || isWifi();
  }

  /**
   * Requires that no task exists for the path; it writes RUNNING to the store, runs the task on a
   * new thread and asks for the wifi lock, which stays requested until termination.
   */
  private void startTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    Preconditions.checkState(!tasks.containsKey(filePath));
    TransferTask task = createTask(transfer, this);
    tasks.put(filePath, task);
    transfer.status = Transfer.Status.RUNNING;
    Transfer value = transfer.getImmutable();
    store.update(value);
    new Thread(task).start();
    networkStateReceiver.lockWifi();
    for (Listener listener : listeners) {
      listener.onStatusChanged(value);
    }
  }

  /**
   * Non-terminal failures are retried after min(2^n * 1000, 600000) ms plus jitter. Example: a
   * third failure waits 8000 to 12999 ms, while a tenth waits the 600000 ms cap. Because n never
   * exceeds MAX_FAILURES, 2^20 * 1000 is the largest product, which stays inside int range.
   * Terminal or over-limit failures become FAILED; the entry stays in transfers but leaves all
   * tracking sets.
   */
  private void failTransfer(MutableTransfer transfer, boolean terminal) {
    String filePath = transfer.filePath;

    Integer failuresCount = failures.get(filePath);
    int failuresValue = (failuresCount == null ? 0 : failuresCount) + 1;

    if (terminal || failuresValue > MAX_FAILURES) {
      L.e("transfer fatal fail " + filePath);
      transfer.status = Transfer.Status.FAILED;
      Transfer value = transfer.getImmutable();
      store.update(value);
      tasks.remove(filePath);
      failures.remove(filePath);
      backedOff.remove(filePath);
      for (Listener listener : listeners) {
        listener.onStatusChanged(value);
      }
    } else {
      L.w("transfer fail " + filePath);
      failures.put(filePath, failuresValue);
      tasks.remove(filePath);
      // The path leaves tasks but joins backedOff, so ping still sees it as running and will not
      // restart it before the retry fires.
      backedOff.add(filePath);

      // Schedule the retry.
      int scheduleDeltaMs =
          Math.min((1 << failuresValue) * BACKOFF_BASE_MS, BACKOFF_MAX_MS)
              + random.nextInt(BACKOFF_JITTER_MS);
      mainHandler.sendMessageDelayed(
          Message.obtain(mainHandler, MSG_RETRY, filePath), scheduleDeltaMs);
    }

    ping();
  }

  /**
   * Writes COMPLETED and clears all tracking for the path; the transfer stays in transfers as
   * inactive, so it no longer counts toward keeping the service alive.
   */
  private void completeTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    transfer.status = Transfer.Status.COMPLETED;
    Transfer value = transfer.getImmutable();
    store.update(value);
    tasks.remove(filePath);
    failures.remove(filePath);
    backedOff.remove(filePath);
    for (Listener listener : listeners) {
      listener.onStatusChanged(value);
    }
    ping();
  }

  /**
   * The status is left as it is; a paused transfer is already PENDING, so ping can restart it.
   * Only when removal was requested is the transfer dropped from the map and the store and
   * onRemoved sent. The snapshot is taken first, so listeners still get its last state.
   */
  private void cancelTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    Transfer value = transfer.getImmutable();
    tasks.remove(filePath);
    failures.remove(filePath);
    backedOff.remove(filePath);
    if (toBeRemoved.remove(filePath)) {
      transfers.remove(filePath);
      store.remove(value);
      for (Listener listener : listeners) {
        listener.onRemoved(value);
      }
    }
    ping();
  }

  /**
   * The tasks entry is kept until the task reports onCanceled, so ping cannot start a second task
   * for the same path while the old thread is still stopping. Clearing backedOff turns any pending
   * MSG_RETRY into a no-op.
   */
  private void pauseTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    transfer.status = Transfer.Status.PENDING;
    Transfer value = transfer.getImmutable();
    store.update(value);
    TransferTask task = tasks.get(filePath);
    if (task != null) {
      task.cancel();
    }
    failures.remove(filePath);
    backedOff.remove(filePath);
    for (Listener listener : listeners) {
      listener.onStatusChanged(value);
    }
  }

  @Override
  public void onDestroy() {
    L.d("destroying transfer service");
    // Unregistering the network receiver also releases the wifi lock.
    store.close();
    mediaMountedReceiver.unregister();
    networkStateReceiver.unregister();
    if (preferencesListener != null) {
      preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener);
    }
    super.onDestroy();
  }

  protected final boolean isWifi() {
    return networkStateReceiver.wifi;
  }

  // Runs on the background threads.

  @Override
  public void onSize(String filePath, long bytesTotal) {
    // Message only carries ints, so the long is split into its high part (bytes >> 31) and its low
    // 31 bits, which keeps arg2 non-negative. Example: 3,000,000,000 becomes arg1 1 and arg2
    // 852,516,352, and the handler rebuilds it as (1 << 31) + 852,516,352.
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_SIZE,
        (int) (bytesTotal >> 31), (int) (bytesTotal & 0x7FFFFFFF), filePath));
  }

  @Override
  public void onProgress(String filePath, long bytesTransfered) {
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_PROGRESS,
        (int) (bytesTransfered >> 31), (int) (bytesTransfered & 0x7FFFFFFF),
        filePath));
  }

  @Override
  public void onCanceled(String filePath) {
    // Also called directly by removeTransfer on the caller's thread; it still only posts, so the
    // cancel is handled in order on the main handler.
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_CANCEL, filePath));
  }

  @Override
  public void onCompleted(String filePath, Bundle outputExtras) {
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_COMPLETE,
        Pair.create(filePath, outputExtras)));
  }

  @Override
  public void onError(String filePath, TransferException e) {
    // arg1 carries whether the error is fatal; the handler treats 1 as terminal.
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_ERROR,
        e.fatal ? 1 : 0, 0, filePath));
  }

  // Public API.

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  public class TransferBinder extends Binder {

    /**
     * A listener added after the restore gets onRestored at once. A duplicate add returns false
     * and gets no callback. The copy-on-write set lets a listener remove itself during a
     * notification loop.
     */
    public boolean addTransferListener(Listener listener) {
      boolean value = false;
      if (listeners.add(Preconditions.checkNotNull(listener))) {
        value = true;
        if (restored) {
          listener.onRestored();
        }
      }
      return value;
    }

    public boolean removeTransferListener(Listener listener) {
      return listeners.remove(listener);
    }

    /**
     * Returns fresh immutable copies, so later changes to the service's transfers do not show in
     * the returned map.
     */
    public Map<String, Transfer> getSnapshot() {
      Map<String, Transfer> value =
          new HashMap<String, Transfer>(transfers.size());
      for (MutableTransfer transfer : transfers.values()) {
        value.put(transfer.filePath, transfer.getImmutable());
      }
      return value;
    }

    public void addTransfer(String filePath, String networkUri,
        Bundle inputExtras) {
      Preconditions.checkNotEmpty(filePath, "filePath may not be empty");
      Preconditions.checkNotEmpty(networkUri, "networkUri may not be empty");
      Preconditions.checkNotNull(inputExtras, "inputExtras may not be null");
      // Transfers are keyed by file path; a finished one gives way to a new one for its path.
      Preconditions.checkState(!transfers.containsKey(filePath)
          || !transfers.get(filePath).isActive());

      // Cancel termination.
      mainHandler.removeMessages(MSG_TERMINATE);

      // Keep the service started.
      startService(createIntent(TransferService.this,
          TransferService.this.getClass()));

      L.d("adding transfer " + filePath);

      // The new transfer is inserted into the store as PENDING before ping decides whether to
      // start it.
      MutableTransfer transfer =
          new MutableTransfer(filePath, networkUri, inputExtras);
      store.insert(transfer.getImmutable());
      transfers.put(filePath, transfer);
      ping();
    }

    /**
     * Marks the path for removal, then cancels its task. With no task (pending, backed off or
     * finished), it posts the cancel itself, so the handler's cancelTransfer deletes the entry
     * either way.
     */
    public void removeTransfer(String filePath) {
      Preconditions.checkState(transfers.containsKey(filePath));

      // Cancel termination.
      mainHandler.removeMessages(MSG_TERMINATE);

      // Keep the service started.
      startService(createIntent(TransferService.this,
          TransferService.this.getClass()));

      toBeRemoved.add(filePath);

      TransferTask task = tasks.get(filePath);
      if (task != null) {
        task.cancel();
      } else {
        onCanceled(filePath);
      }
    }
  }

  /**
   * The service's main-thread-owned state for one transfer; getImmutable makes the snapshots given
   * to listeners and the store.
   */
  protected static final class MutableTransfer {

    public String filePath;
    public String networkUri;
    public Transfer.Status status;
    public long bytesTransfered;
    public long bytesTotal;
    public Bundle inputExtras;
    public Bundle outputExtras;

    /**
     * Copies the fields of a stored Transfer; the Bundles are assigned by reference, not copied.
     */
    public MutableTransfer(Transfer transfer) {
      filePath = transfer.filePath;
      networkUri = transfer.networkUri;
      status = transfer.status;
      bytesTransfered = transfer.bytesTransfered;
      bytesTotal = transfer.bytesTotal;
      inputExtras = transfer.inputExtras;
      outputExtras = transfer.outputExtras;
    }

    /**
     * A new transfer starts PENDING with no byte counts and an empty output bundle.
     */
    public MutableTransfer(String filePath, String networkUri,
        Bundle inputExtras) {
      this.filePath =
          Preconditions.checkNotEmpty(filePath, "filePath may not be empty");
      this.networkUri =
          Preconditions
              .checkNotEmpty(networkUri, "networkUri may not be empty");
      this.inputExtras =
          Preconditions.checkNotNull(inputExtras, "inputExtras may not be null");
      status = Transfer.Status.PENDING;
      bytesTransfered = 0;
      bytesTotal = 0;
      this.inputExtras = inputExtras;
      outputExtras = new Bundle();
    }

    public Transfer getImmutable() {
      return new Transfer(filePath, networkUri, status, bytesTransfered,
          bytesTotal, inputExtras, outputExtras);
    }

    /**
     * Any status other than COMPLETED and FAILED counts as active, which is what ping starts,
     * pauses and counts toward keeping the service alive.
     */
    public boolean isActive() {
      return status != Transfer.Status.COMPLETED
          && status != Transfer.Status.FAILED;
    }
  }

  /**
   * Wifi-only holds when the stored policy equals the wifi policy string; a missing value defaults
   * to that string, so wifi-only is the default.
   */
  private boolean getTransferOnWifiOnlyPreference() {
    String defaultValue = getString(R.string.upload_policy_wifi);
    String value = preferences.getString(getTransferPolicyPreference(), defaultValue);
    return value.equals(defaultValue);
  }

  /**
   * Asynchronous notifications from the service. All methods will be called on
   * the main thread. Methods that do not return a value must be short-lived.
   */
  public interface Listener {
    /**
     * Called when the listener is registered and the initial state is restored,
     * or when the listener is registered and the initial state has already been
     * restored.
     */
    void onRestored();

    /**
     * Called whenever a status of a transfer changes.
     */
    void onStatusChanged(Transfer transfer);

    /**
     * Called whenever the size of the transferred file becomes known.
     */
    void onSize(Transfer transfer);

    /**
     * Called whenever the progress of the transfer changes.
     */
    void onProgress(Transfer transfer);

    /**
     * Called following a transfer removal.
     */
    void onRemoved(Transfer transfer);
  }

  /**
   * Bound to the main looper, so every state change posted from task threads is applied one at a
   * time on the main thread.
   */
  private class MainHandler extends Handler {

    public MainHandler() {
      super(getMainLooper());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
      MutableTransfer transfer;
      // A task's late report, or a second cancel, about a transfer already removed is dropped.
      if (msg.obj instanceof String && !transfers.containsKey(msg.obj)) {
        return;
      }
      switch (msg.what) {
        case MSG_RESTORE:
          restore((List<Transfer>) msg.obj);
          break;
        case MSG_SIZE:
          transfer = transfers.get(msg.obj);
          transfer.bytesTotal = ((long) msg.arg1 << 31) + msg.arg2;
          Transfer value = transfer.getImmutable();
          for (Listener listener : listeners) {
            listener.onSize(value);
          }
          store.update(value);
          break;
        case MSG_PROGRESS:
          transfer = transfers.get(msg.obj);
          // Progress resets the failure count, so the next failure backs off from 2 s again.
          failures.remove(transfer.filePath);
          transfer.bytesTransfered = ((long) msg.arg1 << 31) + msg.arg2;
          value = transfer.getImmutable();
          for (Listener listener : listeners) {
            listener.onProgress(value);
          }
          store.update(value);
          break;
        case MSG_CANCEL:
          transfer = transfers.get(msg.obj);
          cancelTransfer(transfer);
          break;
        case MSG_COMPLETE:
          Pair<String, Bundle> pair = (Pair<String, Bundle>) msg.obj;
          String filePath = pair.first;
          Bundle outputExtras = pair.second;
          transfer = transfers.get(filePath);
          transfer.outputExtras = outputExtras != null ?
              outputExtras : new Bundle();
          // A completion that races with a removal wins: the transfer is kept as COMPLETED rather
          // than deleted.
          toBeRemoved.remove(transfer.filePath);
          completeTransfer(transfer);
          break;
        case MSG_ERROR:
          transfer = transfers.get(msg.obj);
          // A pending removal takes precedence over the error.
          if (toBeRemoved.contains(transfer.filePath)) {
            cancelTransfer(transfer);
          } else {
            failTransfer(transfer, msg.arg1 == 1);
          }
          break;
        // Releases the wifi lock and stops the service; while clients remain bound, the system
        // keeps it alive until they unbind.
        case MSG_TERMINATE:
          networkStateReceiver.releaseWifi();
          stopSelf();
          break;
        case MSG_RETRY:
          filePath = (String) msg.obj;
          // Only a path still in backedOff is retried; a pause, completion or cancel in the
          // meantime has cleared it, so a late retry does nothing.
          if (backedOff.remove(filePath)) {
            ping();
          }
          break;
      }
    }
  }

  /**
   * Tracks whether external storage is mounted, reading the state at construction and updating it
   * from mount broadcasts before each ping.
   */
  private class MediaMountedReceiver extends BroadcastReceiver {

    private boolean mediaMounted;

    public MediaMountedReceiver() {
      mediaMounted =
          Environment.getExternalStorageState()
              .equals(Environment.MEDIA_MOUNTED);
    }

    public boolean isMediaMounted() {
      return mediaMounted;
    }

    public void register() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
      filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      // Media broadcasts carry file-scheme data, and an IntentFilter with no data scheme does not
      // match intents that have data.
      filter.addDataScheme("file");
      registerReceiver(this, filter);
    }

    public void unregister() {
      unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      mediaMounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
      L.d("media mounted " + mediaMounted);
      ping();
    }
  }

  /**
   * Tracks whether the network in use is connected and is wifi, and holds a wifi lock while
   * transfers want it.
   */
  private class NetworkStateReceiver extends BroadcastReceiver {

    private boolean connected;

    private boolean wifi;

    private WifiManager.WifiLock wifiLock;

    /**
     * Set once a transfer has started and cleared on release; update uses it to take the lock
     * again when wifi returns.
     */
    private boolean shouldLockWifi;

    public NetworkStateReceiver() {
      ConnectivityManager cm =
          (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      update(cm.getActiveNetworkInfo());
    }

    public boolean isConnected() {
      return connected;
    }

    public void register() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver(NetworkStateReceiver.this, filter);
    }

    public void unregister() {
      releaseWifi();
      unregisterReceiver(NetworkStateReceiver.this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // The broadcast's network may be one that is not in use, such as mobile going down while
      // wifi is up, so the network in use is read instead.
      ConnectivityManager cm =
          (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      update(cm.getActiveNetworkInfo());
      L.d("connection " + connected);
      ping();
    }

    private void update(NetworkInfo networkInfo) {
      // No network in use means no connection.
      if (networkInfo != null) {
        connected = networkInfo.isConnected();

        // Update wifi.
        wifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        if (wifi && shouldLockWifi) {
          acquireWifiLock();
        }
      } else {
        connected = false;
        wifi = false;
      }
    }

    /**
     * Records that the lock is wanted; when not on wifi now, update acquires it later once wifi is
     * in use.
     */
    public void lockWifi() {
      shouldLockWifi = true;
      if (wifi) {
        acquireWifiLock();
      }
    }

    public void releaseWifi() {
      shouldLockWifi = false;
      if (wifiLock != null && wifiLock.isHeld()) {
        wifiLock.release();
      }
    }

    /**
     * The lock is created lazily. The isHeld check matters because WifiLock is reference-counted
     * by default, so two acquires would need two releases.
     */
    private void acquireWifiLock() {
      if (wifiLock == null) {
        WifiManager wifiManager =
            (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(getClass().getName());
      }
      if (!wifiLock.isHeld()) {
        wifiLock.acquire();
      }
    }
  }

  private class PreferencesListener implements
      SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // ping is called only when the wifi-only flag actually changes, not on every write to the
      // key.
      if (getTransferPolicyPreference().equals(key)) {
        boolean value = getTransferOnWifiOnlyPreference();
        if (value != transferOnWifiOnly) {
          transferOnWifiOnly = value;
          ping();
        }
      }
    }
  }
}
