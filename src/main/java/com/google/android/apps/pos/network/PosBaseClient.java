package com.google.android.apps.pos.network;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.http.json.JsonHttpParser;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Abstract base class providing common functionality for talking with the HTTP service.
 */
public abstract class PosBaseClient {

  /** The base URL for the service */
  protected String baseServer;

  /** The base path appended to the base URL. */
  protected String basePath;

  /** The developer key used by this application. */
  protected String apiKey;

  /** The application name used to identify the application. */
  protected String applicationName;

  /** The OAuth2 Access Token used to authenticate requests. */
  protected String accessToken;

  /** The PVT authentication cookie. */
  protected String pvtCookie;

  /** The PVT OriginToken. */
  protected String pvtOriginToken;

  /** The PVT X-Origin. */
  protected String pvtXOrigin;

  /** Whether to pretty print HTTP responses. */
  protected Boolean prettyPrint;

  /**
   * Sent as the "app_id" header only when set.
   */
  protected String appId;

  /** The JSON parser. */
  protected final JsonHttpParser jsonParser;
  /** The JSON factory. */
  protected final JsonFactory jsonFactory;

  protected final HttpRequestFactory requestFactory;

  /**
   * Applied last in buildHttpRequest so it sees the final method and headers.
   */
  protected final MethodOverride methodOverride = new MethodOverride();

  protected String globalSource;

  protected PosBaseClient(String baseServer, String basePath, HttpTransport transport,
                          HttpRequestInitializer httpRequestInitializer,
                          JsonFactory jsonFactory) {
    this.baseServer = baseServer;
    this.basePath = basePath;
    // Defaulted here, so hasPvtCredentials depends only on the cookie, origin token and API key
    // unless pvtXOrigin is cleared.
    this.pvtXOrigin = "https://www.google.com";
    this.jsonFactory = jsonFactory;
    jsonParser = new JsonHttpParser();
    jsonParser.jsonFactory = jsonFactory;
    // A null initializer is allowed; the no-argument PosClient constructor passes one.
    requestFactory = transport.createRequestFactory(httpRequestInitializer);
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  private boolean hasPvtCredentials() {
    // All four are required; if any one is missing the request falls back to the OAuth access
    // token, or goes out unauthenticated when that is null too.
    return pvtCookie != null && pvtOriginToken != null && pvtXOrigin != null && apiKey != null;
  }

  /**
   * Construct an HTTP request object for the given request.
   *
   * @param requestMethod Request method.
   * @param uriTemplate URL, parameterized by URI template syntax.
   * @param parameters Request parameters.
   * @return The constructed request.
   * @throws IOException on failure.
   */
  protected HttpRequest buildHttpRequest(HttpMethod requestMethod, String uriTemplate,
      Object parameters) throws IOException {
    GoogleUrl url = GoogleUrl.create(baseServer + basePath, uriTemplate, parameters);
    url.key = apiKey;
    url.alt = "json";
    // A null prettyPrint leaves the parameter unset, so the server default applies.
    url.prettyprint = prettyPrint;

    HttpRequest request = requestFactory.buildRequest(requestMethod, url, null);

    if (applicationName != null) {
      request.headers.userAgent = applicationName;
    }
    if (appId != null) {
      request.headers.put("app_id",  appId);
    }

    // PVT credentials take precedence: when complete, the access token is never attached even if
    // set.
    if (hasPvtCredentials()) {
      request.headers.put("X-GFE-SSL", "yes");
      request.headers.put("Cookie", pvtCookie);
      request.headers.put("OriginToken", pvtOriginToken);
      request.headers.put("X-Origin", pvtXOrigin);
    } else if (accessToken != null) {
        GoogleAccessProtectedResource accessProtectedResource
            = new GoogleAccessProtectedResource(accessToken);
        accessProtectedResource.intercept(request);
    }
    // Must run after the headers are set so an overridden method is applied to the finished
    // request.
    methodOverride.intercept(request);
    return request;
  }

  /**
   * Construct a content serializer for the given object.
   *
   * @param data Data object.
   */
  protected JsonHttpContent createSerializer(Object data) {
    JsonHttpContent content = new JsonHttpContent();
    content.jsonFactory = jsonFactory;
    content.data = data;
    return content;
  }
}
