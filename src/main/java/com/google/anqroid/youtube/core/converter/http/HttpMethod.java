package com.google.anqroid.youtube.core.converter.http;

/**
 * The HTTP methods the app sends.
 */
public enum HttpMethod {
  /**
   * GDataRequestConverter sends anything but PUT, POST or DELETE as GET.
   */
  GET, PUT, POST, DELETE
}
