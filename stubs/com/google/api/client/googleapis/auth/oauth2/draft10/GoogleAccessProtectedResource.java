// Stand-in for google-api-java-client's OAuth 2 (draft 10) GoogleAccessProtectedResource.
package com.google.api.client.googleapis.auth.oauth2.draft10;

import com.google.api.client.http.HttpRequest;

/**
 * Authorizes requests with an OAuth 2 access token, in the header form of draft 10 of the
 * protocol: {@code Authorization: OAuth <token>}.
 */
public final class GoogleAccessProtectedResource {
  private final String accessToken;

  public GoogleAccessProtectedResource(String accessToken) {
    this.accessToken = accessToken;
  }

  public void intercept(HttpRequest request) {
    request.headers.put("Authorization", "OAuth " + accessToken);
  }
}
