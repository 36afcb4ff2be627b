package com.google.anqroid.youtube.core.converter;

import java.io.IOException;

/**
 * Turns a transport's response into the value the app asked for.
 */
public interface ResponseConverter<S, T> {

  /**
   * IOException means reading failed; ConverterException means the content didn't fit.
   */
  T convertResponse(S response) throws ConverterException, IOException;
}
