// Stand-in for the protocol-buffer lite runtime's CodedInputStream, from the wire format spec.
package com.google.protobuf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads fields in the protocol-buffer wire format. A nested message is read under a limit, its
 * length prefix, so that its parser stops at its last byte.
 */
public final class CodedInputStream {

  private final InputStream input;
  /** Bytes read so far. */
  private int position;
  /** Position at which the message being read ends; no limit at the top level. */
  private int limit = Integer.MAX_VALUE;
  private int lastTag;

  private CodedInputStream(InputStream input) {
    this.input = input;
  }

  public static CodedInputStream newInstance(InputStream input) {
    return new CodedInputStream(input);
  }

  /** Returns the next tag, or 0 where the input or the current nested message ends. */
  public int readTag() throws IOException {
    int first = position < limit ? input.read() : -1;
    if (first == -1) {
      if (position < limit && limit != Integer.MAX_VALUE) {
        throw truncated();
      }
      lastTag = 0;
      return 0;
    }
    position++;
    lastTag = (int) readVarint(first);
    if ((lastTag >>> 3) == 0) {
      throw new InvalidProtocolBufferException("Message contains a tag with field number 0");
    }
    return lastTag;
  }

  public String readString() throws IOException {
    byte[] bytes = new byte[readLength()];
    readFully(bytes, bytes.length);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public boolean readBool() throws IOException {
    return readVarint(readByte()) != 0;
  }

  /** Keeps the low 32 bits, so a sign-extended negative value reads back as it was written. */
  public int readInt32() throws IOException {
    return (int) readVarint(readByte());
  }

  /** Reads a length-prefixed message into {@code builder}. */
  public void readMessage(MessageLite.Builder builder, ExtensionRegistryLite extensionRegistry)
      throws IOException {
    // There is no nesting depth or total size limit here; the library throws past its recursion
    // and size limits.
    int length = readLength();
    int oldLimit = limit;
    limit = position + length;
    builder.mergeFrom(this, extensionRegistry);
    checkLastTagWas(0);
    limit = oldLimit;
  }

  /** Skips the field {@code tag} starts; returns false if the tag ends a group. */
  boolean skipField(int tag) throws IOException {
    switch (tag & 7) {
      case 0:
        readVarint(readByte());
        return true;
      case 1:
        readFully(null, 8);
        return true;
      case 2:
        readFully(null, readLength());
        return true;
      case 3:
        while (readTag() != 0 && skipField(lastTag)) {
        }
        checkLastTagWas((tag & ~7) | 4);
        return true;
      case 4:
        return false;
      case 5:
        readFully(null, 4);
        return true;
      default:
        throw new InvalidProtocolBufferException("Message contains an invalid wire type");
    }
  }

  void checkLastTagWas(int tag) throws InvalidProtocolBufferException {
    if (lastTag != tag) {
      throw new InvalidProtocolBufferException("Message has an unmatched end-group tag");
    }
  }

  private int readLength() throws IOException {
    int length = (int) readVarint(readByte());
    if (length < 0) {
      throw new InvalidProtocolBufferException("Message contains a negative length");
    } else if (length > limit - position) {
      throw truncated();
    }
    return length;
  }

  /** Reads a varint whose first byte is {@code first}: seven bits a byte, low bits first. */
  private long readVarint(int first) throws IOException {
    long value = first & 0x7F;
    for (int shift = 7, b = first; (b & 0x80) != 0; shift += 7) {
      if (shift > 63) {
        throw new InvalidProtocolBufferException("Message contains a varint over ten bytes");
      }
      b = readByte();
      value |= (long) (b & 0x7F) << shift;
    }
    return value;
  }

  private int readByte() throws IOException {
    int b = position < limit ? input.read() : -1;
    if (b == -1) {
      throw truncated();
    }
    position++;
    return b;
  }

  /** Reads {@code count} bytes into {@code bytes}, or skips them if it is null. */
  private void readFully(byte[] bytes, int count) throws IOException {
    if (count > limit - position) {
      throw truncated();
    }
    byte[] buffer = bytes != null ? bytes : new byte[Math.min(count, 4096)];
    for (int done = 0; done < count; ) {
      int n = input.read(buffer, bytes != null ? done : 0, Math.min(count - done, buffer.length));
      if (n == -1) {
        throw truncated();
      }
      done += n;
      position += n;
    }
  }

  private static InvalidProtocolBufferException truncated() {
    return new InvalidProtocolBufferException("Input ended in the middle of a field");
  }
}
