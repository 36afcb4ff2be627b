/*
 * Signals an HTTP 401 error item; because it extends PosException, a handler for PosException also
 * catches it.
 */
package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneError;

/**
 * Indicates that authorization via Plusones Client has failed.
 */
public class PosAuthorizationException extends PosException {

  public PosAuthorizationException() {
    super();
  }

  public PosAuthorizationException(String message) {
    super(message);
  }

  PosAuthorizationException(PlusoneError error) {
    super(error);
  }
}
