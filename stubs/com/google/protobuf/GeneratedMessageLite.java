// Stand-in for the protocol-buffer lite runtime's GeneratedMessageLite, from the wire format spec.
package com.google.protobuf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Base of generated lite messages: the message writes and sizes its own fields.
 */
public abstract class GeneratedMessageLite implements MessageLite {

  protected GeneratedMessageLite() {
  }

  /** Returns the message in the wire format. */
  public byte[] toByteArray() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(getSerializedSize());
    try {
      writeTo(CodedOutputStream.newInstance(bytes));
    } catch (IOException e) {
      throw new IllegalStateException("Writing to a byte array failed", e);
    }
    return bytes.toByteArray();
  }

  /**
   * Base of generated lite builders: the builder parses its own known fields and hands the others
   * to {@link #parseUnknownField}.
   */
  public abstract static class Builder<MessageType extends GeneratedMessageLite,
      BuilderType extends Builder<MessageType, BuilderType>> implements MessageLite.Builder {

    protected Builder() {
    }

    /** Reads a whole message from {@code input}, up to its end. */
    @SuppressWarnings("unchecked")
    public BuilderType mergeFrom(InputStream input) throws IOException {
      CodedInputStream codedInput = CodedInputStream.newInstance(input);
      mergeFrom(codedInput, ExtensionRegistryLite.getEmptyRegistry());
      codedInput.checkLastTagWas(0);
      return (BuilderType) this;
    }

    /**
     * Skips the field that {@code tag} starts. Returns false if the tag ends a group, which ends
     * the message being read.
     */
    protected boolean parseUnknownField(
        CodedInputStream input, ExtensionRegistryLite extensionRegistry, int tag)
        throws IOException {
      return input.skipField(tag);
    }

    protected static UninitializedMessageException newUninitializedMessageException(
        MessageLite message) {
      return new UninitializedMessageException(message);
    }

    /** Adds each of {@code values} to {@code list}; a null value throws. */
    protected static <T> void addAll(Iterable<T> values, Collection<? super T> list) {
      for (T value : values) {
        if (value == null) {
          throw new NullPointerException();
        }
        list.add(value);
      }
    }
  }
}
