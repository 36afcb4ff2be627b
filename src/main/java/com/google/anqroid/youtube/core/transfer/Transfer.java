package com.google.anqroid.youtube.core.transfer;

import android.os.Bundle;

import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * A snapshot of one file transfer: its file, where it goes, how far it got, what its caller gave
 * it (inputExtras) and what it produced (outputExtras).
 */
public final class Transfer {

  /** PENDING waits for a task to run it; COMPLETED and FAILED are final. */
  public enum Status {
    PENDING, RUNNING, COMPLETED, FAILED
  }

  public final String filePath;
  public final String networkUri;
  public final Status status;
  public final long bytesTransfered;
  public final long bytesTotal;
  public final Bundle inputExtras;
  public final Bundle outputExtras;

  public Transfer(String filePath, String networkUri, Status status, long bytesTransfered,
      long bytesTotal, Bundle inputExtras, Bundle outputExtras) {
    this.filePath = Preconditions.checkNotNull(filePath, "filePath may not be null");
    // networkUri and both extras may be null; filePath and status may not.
    this.networkUri = networkUri;
    this.status = Preconditions.checkNotNull(status, "status may not be null");
    this.bytesTransfered = bytesTransfered;
    this.bytesTotal = bytesTotal;
    this.inputExtras = inputExtras;
    this.outputExtras = outputExtras;
  }

  /** Whether the transfer is still to be done (not completed, not failed). */
  public boolean isActive() {
    // PENDING and RUNNING count as active.
    return status != Status.COMPLETED && status != Status.FAILED;
  }

  @Override
  public String toString() {
    return filePath + " " + status + " " + bytesTransfered + "/" + bytesTotal;
  }
}
