// Stand-in for google-api-java-client's JsonParser (reads JSON into @Key classes).
package com.google.api.client.json;

import java.io.IOException;
import java.util.Collection;

/**
 * Reads one JSON value from a stream and maps it onto classes with
 * {@link com.google.api.client.util.Key} fields.
 */
public abstract class JsonParser {

  /** Moves to the next token; the first call puts the parser on the value to read. */
  public abstract void nextToken() throws IOException;

  /**
   * Reads the value at the current token as a tree of LinkedHashMap, ArrayList, String, Number,
   * Boolean and null, leaving the parser on its last token.
   */
  protected abstract Object readTree() throws IOException;

  public abstract void close() throws IOException;

  /**
   * Reads the JSON array at the current token into a new collection of the given class, one item
   * of {@code itemClass} per element, and closes the parser.
   *
   * @param customizeParser not used; callers pass null
   */
  @SuppressWarnings("unchecked")
  public final <T> Collection<T> parseArrayAndClose(Class<?> collectionClass, Class<T> itemClass,
      Object customizeParser) throws IOException {
    try {
      // The caller must call nextToken first; the library moves to the first token itself.
      Object tree = readTree();
      if (!(tree instanceof Collection)) {
        throw new IOException("Expected a JSON array, got " + tree);
      }
      Collection<T> result = (Collection<T>) JsonFactory.newInstance(collectionClass);
      for (Object item : (Collection<?>) tree) {
        result.add((T) JsonFactory.fromTree(item, itemClass));
      }
      return result;
    } finally {
      close();
    }
  }
}
