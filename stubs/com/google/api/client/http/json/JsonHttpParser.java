// Stand-in for google-api-java-client's JsonHttpParser.
package com.google.api.client.http.json;

import com.google.api.client.json.JsonFactory;

/**
 * Names the JSON factory for reading response bodies; callers read with it directly.
 */
public final class JsonHttpParser {
  public JsonFactory jsonFactory;
}
