package com.google.anqroid.youtube.core.async;

import java.io.Serializable;

/**
 * An element with the time, in milliseconds, at which it was fetched.
 */
public final class Timestamped<T> implements Serializable {

  /**
   * Serializing one also needs its element to be serializable.
   */
  private static final long serialVersionUID = 1L;

  public final T element;
  public final long timestamp;

  public Timestamped(T element, long timestamp) {
    this.element = element;
    this.timestamp = timestamp;
  }
}
