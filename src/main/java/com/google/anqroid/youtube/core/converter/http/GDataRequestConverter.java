/*
 * Builds an Apache HttpClient request from a GDataRequest. The HTTP method, body content type,
 * device authorizer and URI rewriter are fixed for each converter instance, so one instance serves
 * one kind of call. convertRequest rewrites the request URI, picks the request class for the
 * method, and adds the version header, device authorization and user authorization. When the
 * method carries a body, it attaches the request content as a UTF-8 entity.
 */
package com.google.anqroid.youtube.core.converter.http;

import com.google.anqroid.youtube.core.async.DeviceAuthorizer;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.RequestConverter;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.UriRewriter;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URI;

/**
 * Builds the HTTP request for a data API request: the method, the rewritten URI, the API version,
 * the device's and the user's authorization, and the entry it sends.
 */
public class GDataRequestConverter implements RequestConverter<GDataRequest, HttpUriRequest> {

  private final HttpMethod method;
  /**
   * Content type of the body; null when the converter is built with the three-argument
   * constructor.
   */
  private final String contentType;
  private final DeviceAuthorizer deviceAuthorizer;
  private final UriRewriter uriRewriter;

  public GDataRequestConverter(HttpMethod method, DeviceAuthorizer deviceAuthorizer,
      UriRewriter uriRewriter) {
    this(method, null, deviceAuthorizer, uriRewriter);
  }

  public GDataRequestConverter(HttpMethod method, String contentType,
      DeviceAuthorizer deviceAuthorizer, UriRewriter uriRewriter) {
    this.method = Preconditions.checkNotNull(method, "method can't be null");
    this.contentType = contentType;
    this.deviceAuthorizer = Preconditions.checkNotNull(deviceAuthorizer);
    this.uriRewriter = Preconditions.checkNotNull(uriRewriter);
  }

  @Override
  public HttpUriRequest convertRequest(GDataRequest request) throws ConverterException {
    // URI.create throws IllegalArgumentException, not ConverterException, when the rewritten URI
    // is not valid syntax.
    URI uri = URI.create(uriRewriter.rewrite(request.uri).toString());
    HttpRequestBase httpRequest;
    switch (method) {
      case PUT:
        httpRequest = new HttpPut(uri);
        break;
      case POST:
        httpRequest = new HttpPost(uri);
        break;
      case DELETE:
        httpRequest = new HttpDelete(uri);
        break;
      // GET, and any method not matched above, becomes an HttpGet.
      default:
        httpRequest = new HttpGet(uri);
        break;
    }
    httpRequest.setHeader("GData-Version", "2");
    // The device header is optional; when the authorizer returns null, the request goes out
    // without it.
    String device = deviceAuthorizer.getHeaderValue();
    if (device != null) {
      httpRequest.setHeader(DeviceAuthorizer.HEADER, device);
    }
    if (request.userAuth != null) {
      // The user's token travels as a Bearer value in the Authorization header.
      httpRequest.setHeader("Authorization", "Bearer " + request.userAuth.authToken);
    }
    // Only HttpPut and HttpPost enclose an entity, so content given with a GET or DELETE request
    // is not sent.
    if (request.content != null && httpRequest instanceof HttpEntityEnclosingRequestBase) {
      try {
        StringEntity entity = new StringEntity(request.content, "UTF-8");
        entity.setContentType(contentType);
        ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(entity);
      } catch (UnsupportedEncodingException e) {
        throw new ConverterException(e);
      }
    }
    return httpRequest;
  }
}
