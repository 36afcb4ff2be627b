// Stand-in for google-api-java-client's JsonHttpContent (a JSON request body).
package com.google.api.client.http.json;

import com.google.api.client.http.HttpContent;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body holding {@link #data} written as JSON by {@link #jsonFactory}.
 */
public final class JsonHttpContent implements HttpContent {
  public JsonFactory jsonFactory;
  public Object data;

  @Override
  public String getType() {
    return "application/json; charset=UTF-8";
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    jsonFactory.serialize(data, out);
  }
}
