// Stand-in for the protocol-buffer lite runtime's MessageLite, written from the wire format spec.
package com.google.protobuf;

import java.io.IOException;

/**
 * A message that can write itself in the protocol-buffer wire format.
 */
public interface MessageLite {

  /** Writes the fields of this message, without any length prefix. */
  void writeTo(CodedOutputStream output) throws IOException;

  /** Returns the number of bytes {@link #writeTo} writes. */
  int getSerializedSize();

  /**
   * A builder that reads fields into the message it builds.
   */
  interface Builder {

    /**
     * Reads fields until the input ends, its limit is reached or an end-group tag is read.
     */
    Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException;
  }
}
