package com.google.android.apps.pos.network;

import static org.junit.Assert.assertEquals;

import com.google.android.apps.pos.model.Plusone;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.jackson.JacksonFactory;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PosJsonTest {
  private final JsonFactory json = new JacksonFactory();

  private <T> List<T> parse(String text, Class<T> itemClass) throws Exception {
    JsonParser parser =
        json.createJsonParser(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    parser.nextToken();
    return (List<T>) parser.parseArrayAndClose(ArrayList.class, itemClass, null);
  }

  @Test
  public void plusoneRoundTripsThroughKeyFields() throws Exception {
    String text = "[{\"id\":\"http://v/1\",\"kind\":\"pos#plusone\",\"metadata\":{\"globalCounts\":"
        + "{\"count\":12.0,\"person\":[{\"displayName\":\"Ann\",\"id\":\"7\"}]}},"
        + "\"isSetByViewer\":true}]";
    List<Plusone> items = parse(text, Plusone.class);
    assertEquals(12.0, items.get(0).getMetadata().getGlobalCounts().getCount(), 0);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    json.serialize(items, out);
    assertEquals(text, out.toString("UTF-8"));
  }

  @Test(expected = PosAuthorizationException.class)
  public void error401IsAnAuthorizationFailure() throws Exception {
    JsonHelper.toPlusones(parse(
        "[{\"id\":\"r\",\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}]",
        BatchResponseItemJson.class));
  }
}
