package com.google.anqroid.youtube.core.converter;

/**
 * Turns a request of the app into a request of a transport.
 */
public interface RequestConverter<S, T> {

  /**
   * Throws ConverterException when the request cannot be expressed for the transport.
   */
  T convertRequest(S request) throws ConverterException;
}
