/*
 * Binds a client to a TransferService subclass, creating the service if needed, and registers the
 * given listener once the binder arrives. disconnect removes the listener and unbinds. getBinder
 * returns null before the connection completes and after disconnect; the listener may be null.
 */
package com.google.anqroid.youtube.core.transfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.anqroid.youtube.core.utils.Preconditions;

public final class TransferServiceConnection implements ServiceConnection {

  private final Context context;

  private final TransferService.Listener listener;

  private TransferService.TransferBinder binder;

  private TransferServiceConnection(Context context,
      TransferService.Listener listener) {
    this.context = context;
    this.listener = listener;
  }

  public static <T extends TransferService> TransferServiceConnection
      connect(Context context, Class<T> cls, TransferService.Listener listener) {
    Preconditions.checkNotNull(context, "context may not be null");
    TransferServiceConnection connection =
        new TransferServiceConnection(context, listener);
    Intent bindIntent = TransferService.createIntent(context, cls);
    context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    return connection;
  }

  public TransferService.TransferBinder getBinder() {
    return binder;
  }

  public TransferServiceConnection disconnect() {
    // If the service never connected, binder is still null and only the unbind happens.
    if (binder != null && listener != null) {
      binder.removeTransferListener(listener);
    }
    binder = null;
    context.unbindService(this);
    return this;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The cast relies on the service running in this process and returning its TransferBinder.
    binder = (TransferService.TransferBinder) service;
    if (listener != null) {
      binder.addTransferListener(listener);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }
}
