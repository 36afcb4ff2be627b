package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads {@link Uri} values as strings, since Uri is not Serializable. The model classes
 * with Uri fields use their Builder as serial form, and the Builder keeps its Uri fields transient
 * and hands them to these methods in its writeObject and readObject.
 */
final class Uris {

  private Uris() {
  }

  /**
   * Each Uri, null included, takes one slot. read must be called once per Uri, in the order
   * written.
   */
  static void write(ObjectOutputStream out, Uri... uris) throws IOException {
    for (Uri uri : uris) {
      out.writeObject(uri == null ? null : uri.toString());
    }
  }

  static Uri read(ObjectInputStream in) throws IOException, ClassNotFoundException {
    String uri = (String) in.readObject();
    return uri == null ? null : Uri.parse(uri);
  }
}
