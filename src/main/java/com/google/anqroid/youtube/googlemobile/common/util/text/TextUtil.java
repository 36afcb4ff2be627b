package com.google.anqroid.youtube.googlemobile.common.util.text;

/**
 * Text helpers.
 */
public final class TextUtil {

  private TextUtil() {
  }

  /** Whether the text is null or has no characters. */
  public static boolean isEmpty(String text) {
    // Text of only spaces is not empty.
    return text == null || text.length() == 0;
  }
}
