// Stand-in for the protocol-buffer lite runtime's UninitializedMessageException.
package com.google.protobuf;

/**
 * Thrown when a message is built or parsed without one of its required fields.
 */
public class UninitializedMessageException extends RuntimeException {

  public UninitializedMessageException(MessageLite message) {
    // Names the message's class here, unlike the lite runtime, whose text says only that required
    // fields are missing.
    super(message.getClass().getSimpleName() + " is missing required fields");
  }

  /** Returns the same failure as a parse error, for parsers that read incomplete data. */
  public InvalidProtocolBufferException asInvalidProtocolBufferException() {
    return new InvalidProtocolBufferException(getMessage());
  }
}
