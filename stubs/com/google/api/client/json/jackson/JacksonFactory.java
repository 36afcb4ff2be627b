// Stand-in for google-api-java-client's JacksonFactory (JSON text through Jackson core).
package com.google.api.client.json.jackson;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link JsonFactory} that reads and writes JSON text with Jackson's streaming parser.
 */
public final class JacksonFactory extends JsonFactory {

  private final com.fasterxml.jackson.core.JsonFactory jackson =
      new com.fasterxml.jackson.core.JsonFactory();

  @Override
  public JsonParser createJsonParser(InputStream in) throws IOException {
    return new Parser(jackson.createParser(in));
  }

  @Override
  protected void writeTree(Object tree, OutputStream out) throws IOException {
    JsonGenerator generator = jackson.createGenerator(out, JsonEncoding.UTF8);
    write(generator, tree);
    generator.flush();
  }

  private static void write(JsonGenerator generator, Object tree) throws IOException {
    if (tree == null) {
      generator.writeNull();
    } else if (tree instanceof Map) {
      generator.writeStartObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
        generator.writeFieldName(entry.getKey().toString());
        write(generator, entry.getValue());
      }
      generator.writeEndObject();
    } else if (tree instanceof List) {
      generator.writeStartArray();
      for (Object item : (List<?>) tree) {
        write(generator, item);
      }
      generator.writeEndArray();
    } else if (tree instanceof Boolean) {
      generator.writeBoolean((Boolean) tree);
    } else if (tree instanceof Number) {
      generator.writeNumber(tree.toString());
    } else {
      generator.writeString(tree.toString());
    }
  }

  private static final class Parser extends JsonParser {
    private final com.fasterxml.jackson.core.JsonParser parser;

    Parser(com.fasterxml.jackson.core.JsonParser parser) {
      this.parser = parser;
    }

    @Override
    public void nextToken() throws IOException {
      parser.nextToken();
    }

    @Override
    protected Object readTree() throws IOException {
      JsonToken token = parser.currentToken();
      if (token == null) {
        throw new IOException("No JSON value");
      }
      switch (token) {
        case START_OBJECT:
          Map<String, Object> object = new LinkedHashMap<String, Object>();
          while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.currentName();
            parser.nextToken();
            object.put(name, readTree());
          }
          return object;
        case START_ARRAY:
          List<Object> array = new ArrayList<Object>();
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            array.add(readTree());
          }
          return array;
        case VALUE_STRING:
          return parser.getText();
        case VALUE_NUMBER_INT:
        case VALUE_NUMBER_FLOAT:
          return parser.getNumberValue();
        case VALUE_TRUE:
          return Boolean.TRUE;
        case VALUE_FALSE:
          return Boolean.FALSE;
        case VALUE_NULL:
          return null;
        default:
          throw new IOException("Unexpected JSON token " + token);
      }
    }

    @Override
    public void close() throws IOException {
      parser.close();
    }
  }
}
