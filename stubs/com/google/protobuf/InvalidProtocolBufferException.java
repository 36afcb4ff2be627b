// Stand-in for the protocol-buffer lite runtime's InvalidProtocolBufferException.
package com.google.protobuf;

import java.io.IOException;

/**
 * Thrown when bytes are not a valid, complete message.
 */
public class InvalidProtocolBufferException extends IOException {

  /**
   * Unlike the real runtime's exception, this one keeps no unfinished message.
   */
  public InvalidProtocolBufferException(String description) {
    super(description);
  }
}
