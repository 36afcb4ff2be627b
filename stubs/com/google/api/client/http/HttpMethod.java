// Stand-in for google-api-java-client's HttpMethod.
package com.google.api.client.http;

/**
 * HTTP request methods.
 */
public enum HttpMethod {
  DELETE, GET, POST, PUT
}
