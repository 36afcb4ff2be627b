package com.google.anqroid.youtube.core.utils;

/**
 * A yes-or-no test of one value.
 */
public interface Predicate<T> {

  /**
   * Returns true when the input is accepted.
   */
  boolean apply(T input);
}
