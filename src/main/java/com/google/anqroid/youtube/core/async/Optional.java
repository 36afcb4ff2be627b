package com.google.anqroid.youtube.core.async;

/**
 * A value that may be absent: an answer that is known to hold nothing, as opposed to an error.
 */
public final class Optional<T> {

  /**
   * One shared instance for every type; it holds null, so no cast of it yields a wrongly typed
   * value.
   */
  private static final Optional<Object> ABSENT = new Optional<Object>(null);

  private final T value;

  private Optional(T value) {
    this.value = value;
  }

  public static <T> Optional<T> of(T value) {
    return new Optional<T>(value);
  }

  @SuppressWarnings("unchecked")
  public static <T> Optional<T> absent() {
    return (Optional<T>) ABSENT;
  }

  /** Returns the value, or null when it is absent. */
  public T get() {
    // of(null) also gives null here, so get() alone can't tell it from absent().
    return value;
  }
}
