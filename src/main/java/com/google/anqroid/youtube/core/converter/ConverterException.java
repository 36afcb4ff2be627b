package com.google.anqroid.youtube.core.converter;

/**
 * A request or response that could not be converted.
 */
public class ConverterException extends Exception {

  public ConverterException(String message) {
    super(message);
  }

  /**
   * Carries a parser's or transport's failure as its cause.
   */
  public ConverterException(Throwable cause) {
    super(cause);
  }
}
