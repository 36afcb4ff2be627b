/*
 * IOException that can carry the service's PlusoneError; the error constructor leaves the message
 * null, while the other constructors leave posError null.
 */
package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneError;
import com.google.api.client.util.Key;

import java.io.IOException;

public class PosException extends IOException {
  @Key
  protected PlusoneError posError;

  public PosException() {
    super();
  }

  public PosException(String message) {
    super(message);
  }

  PosException(PlusoneError error) {
    super();
    this.posError = error;
  }
}
