package com.google.anqroid.youtube.core.masf;

import android.net.Uri;

import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * The music service's transport. Each request is one HTTP POST to the service's endpoint: the
 * request type and its version in the query ({@code ?request=g:nsc/mv&version=1}), the protobuf
 * message it carries as the body. The answer's body is the protobuf message the type answers with.
 */
public class MasfService {

  /** The music service. */
  public static final String MUSIC_ENDPOINT = "http://music.video.example/masf";

  /** One request: its type, the version of that type, and its protobuf message. */
  public static final class Request {
    public final String type;
    public final int version;
    public final byte[] payload;

    public Request(String type, int version, byte[] payload) {
      this.type = Preconditions.checkNotEmpty(type, "type may not be empty");
      this.version = version;
      this.payload = Preconditions.checkNotNull(payload, "payload may not be null");
    }
  }

  private final HttpClient httpClient;
  private final Uri endpoint;

  /**
   * Every request of this instance goes to endpoint, with the type and version added as query
   * parameters.
   */
  public MasfService(HttpClient httpClient, Uri endpoint) {
    this.httpClient = Preconditions.checkNotNull(httpClient, "httpClient can't be null");
    this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint can't be null");
  }

  /**
   * Sends the request on the calling thread and returns the answer's body. An answer of status
   * 300 or more throws an HttpResponseException.
   */
  public byte[] submit(Request request) throws IOException {
    // appendQueryParameter encodes the values, so a type such as "g:nsc/mv" needs no escaping by
    // the caller.
    HttpPost post = new HttpPost(endpoint.buildUpon()
        .appendQueryParameter("request", request.type)
        .appendQueryParameter("version", String.valueOf(request.version)).build().toString());
    ByteArrayEntity body = new ByteArrayEntity(request.payload);
    body.setContentType("application/x-protobuf");
    post.setEntity(body);
    HttpResponse response = httpClient.execute(post);
    HttpEntity entity = response.getEntity();
    try {
      StatusLine status = response.getStatusLine();
      // Only codes below 300 give a body. Redirects and errors throw with the status code and
      // reason phrase.
      if (status.getStatusCode() >= 300) {
        throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
      }
      // A response with no entity gives an empty array, never null.
      return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
    } finally {
      // The entity is consumed on the throwing path too, which releases the connection so the
      // client can reuse it.
      if (entity != null) {
        entity.consumeContent();
      }
    }
  }
}
