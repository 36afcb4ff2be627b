package com.google.anqroid.youtube.core.transfer;

/**
 * Why a transfer attempt failed; a fatal one is not retried.
 */
public class TransferException extends Exception {

  public final boolean fatal;

  /**
   * cause may be null when no underlying exception led to the failure.
   */
  public TransferException(String message, Throwable cause, boolean fatal) {
    super(message, cause);
    this.fatal = fatal;
  }
}
