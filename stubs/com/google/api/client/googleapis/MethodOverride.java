// Stand-in for google-api-java-client's MethodOverride.
package com.google.api.client.googleapis;

import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;

/**
 * Sends a request whose method is neither GET nor POST as a POST, naming the method in the
 * X-HTTP-Method-Override header.
 */
public final class MethodOverride {

  public void intercept(HttpRequest request) {
    if (request.method != HttpMethod.GET && request.method != HttpMethod.POST) {
      request.headers.put("X-HTTP-Method-Override", request.method.name());
      request.method = HttpMethod.POST;
    }
  }
}
