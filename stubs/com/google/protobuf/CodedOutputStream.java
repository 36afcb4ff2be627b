// Stand-in for the protocol-buffer lite runtime's CodedOutputStream, from the wire format spec.
package com.google.protobuf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes fields in the protocol-buffer wire format: each field is a varint tag
 * {@code (number << 3) | wireType}, then a varint (type 0) or a varint length and that many bytes
 * (type 2).
 */
public final class CodedOutputStream {

  private static final int VARINT = 0;
  private static final int LENGTH_DELIMITED = 2;

  private final OutputStream output;

  private CodedOutputStream(OutputStream output) {
    this.output = output;
  }

  /** Writes straight to {@code output}, without a buffer of its own. */
  public static CodedOutputStream newInstance(OutputStream output) {
    // The library's stream buffers and needs flush(); this one has no flush, as every write goes
    // straight out.
    return new CodedOutputStream(output);
  }

  public void writeString(int fieldNumber, String value) throws IOException {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    writeTag(fieldNumber, LENGTH_DELIMITED);
    writeVarint(bytes.length);
    output.write(bytes);
  }

  public void writeMessage(int fieldNumber, MessageLite value) throws IOException {
    writeTag(fieldNumber, LENGTH_DELIMITED);
    writeVarint(value.getSerializedSize());
    value.writeTo(this);
  }

  public void writeBool(int fieldNumber, boolean value) throws IOException {
    writeTag(fieldNumber, VARINT);
    output.write(value ? 1 : 0);
  }

  /** A negative value is sign-extended to 64 bits, so it takes ten bytes. */
  public void writeInt32(int fieldNumber, int value) throws IOException {
    writeTag(fieldNumber, VARINT);
    writeVarint(value);
  }

  public static int computeStringSize(int fieldNumber, String value) {
    return computeTagSize(fieldNumber) + computeStringSizeNoTag(value);
  }

  public static int computeStringSizeNoTag(String value) {
    int length = value.getBytes(StandardCharsets.UTF_8).length;
    return computeVarintSize(length) + length;
  }

  public static int computeMessageSize(int fieldNumber, MessageLite value) {
    int length = value.getSerializedSize();
    return computeTagSize(fieldNumber) + computeVarintSize(length) + length;
  }

  public static int computeBoolSize(int fieldNumber, boolean value) {
    return computeTagSize(fieldNumber) + 1;
  }

  public static int computeInt32Size(int fieldNumber, int value) {
    return computeTagSize(fieldNumber) + computeVarintSize(value);
  }

  private static int computeTagSize(int fieldNumber) {
    return computeVarintSize(fieldNumber << 3);
  }

  private static int computeVarintSize(long value) {
    int size = 1;
    while ((value & ~0x7FL) != 0) {
      value >>>= 7;
      size++;
    }
    return size;
  }

  private void writeTag(int fieldNumber, int wireType) throws IOException {
    writeVarint((fieldNumber << 3) | wireType);
  }

  /** Seven bits per byte, least significant first; the high bit marks that more bytes follow. */
  private void writeVarint(long value) throws IOException {
    while ((value & ~0x7FL) != 0) {
      output.write((int) (value & 0x7F) | 0x80);
      value >>>= 7;
    }
    output.write((int) value);
  }
}
