package com.google.anqroid.youtube.core.transfer;

import android.os.Bundle;

/**
 * Run on its own thread by the service; every outcome must be reported through Listener using the
 * file path it was created for.
 */
public interface TransferTask extends Runnable {

  /**
   * Cancels the transfer. This method should cancel the transfer immediately
   * and should not wait for the cancellation to propagate to
   * {@link TransferTask.Listener#onCanceled(String)}.
   */
  void cancel();

  /**
   * Asynchronous notifications from the task. It is the responsibility of the
   * receiver to process the events on the appropriate threads. The receivers
   * should not rely on the task implementation to guarantee that all transfer
   * progress events come before the final (complete, cancel or error) event,
   * but it is permitted for such a guarantee to be given.
   */
  interface Listener {

    void onCanceled(String filePath);

    void onSize(String filePath, long bytesTotal);

    void onProgress(String filePath, long bytesTransfered);

    void onCompleted(String filePath, Bundle outputExtras);

    void onError(String filePath, TransferException e);
  }
}
