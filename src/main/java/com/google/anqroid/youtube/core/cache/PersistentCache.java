package com.google.anqroid.youtube.core.cache;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Predicate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A cache on disk: one ".cache" file per key in a directory, named by a digest of the key's text
 * and hash code (unequal keys such as two videos' caption tracks may share a text), holding them
 * and the serialized value. Entries outlive the process.
 */
public class PersistentCache<K, V> implements Cache<K, V> {

  private final File directory;

  public PersistentCache(String directory) {
    this.directory = new File(Preconditions.checkNotNull(directory, "directory can't be null"));
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized V get(K key) {
    File file = fileFor(key);
    if (!file.exists()) {
      return null;
    }
    try (ObjectInputStream in =
        new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
      // The stored key text is compared, so a file reached by another key's digest reads as a miss
      // instead of a wrong value.
      return keyText(key).equals(in.readUTF()) ? (V) in.readObject() : null;
    } catch (IOException | ClassNotFoundException e) {
      L.w("Unreadable cache file " + file, e);
      // Unreadable files, including ones whose classes changed, are deleted so later reads stop
      // failing. The next put writes the entry anew.
      file.delete();
      return null;
    }
  }

  @Override
  public synchronized void put(K key, V value) {
    // Made on every put in case the directory is missing. Get needs no directory.
    directory.mkdirs();
    File file = fileFor(key);
    try (ObjectOutputStream out =
        new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      out.writeUTF(keyText(key));
      out.writeObject(value);
    } catch (IOException e) {
      L.w("Couldn't write cache file " + file, e);
      // A partly written file is removed; writeUTF also fails here for key text over 65535 encoded
      // bytes.
      file.delete();
    }
  }

  /** The keys are known only by digest on disk, so they can't be filtered. */
  @Override
  public void filter(Predicate<K> predicate) {
    throw new UnsupportedOperationException();
  }

  private String keyText(K key) {
    // A String key "abc" gives "abc#96354". A key whose hash code changes between runs never hits
    // after a restart.
    return key + "#" + key.hashCode();
  }

  private File fileFor(K key) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5")
          .digest(keyText(key).getBytes(StandardCharsets.UTF_8));
      // The signum of 1 keeps the digest positive, and %032x pads it to 32 hex digits, so leading
      // zero bytes don't shorten the name.
      return new File(directory, String.format("%032x", new BigInteger(1, digest)) + ".cache");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
