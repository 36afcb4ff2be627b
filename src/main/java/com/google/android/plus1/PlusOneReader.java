package com.google.android.plus1;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Basic interface for reading child models related to +1.
 *
 * @see PlusOneReaderWrapper
 */
public interface PlusOneReader {

  /**
   * Exception thrown when reading or editing +1 data fails.
   */
  public class PlusOneException extends Exception {
    /**
     * Wraps a lower-level failure, keeping it as the cause.
     */
    public PlusOneException(String message, Throwable cause) {
      super(message, cause);
    }
    public PlusOneException(String message) {
      super(message);
    }
  }

  /**
   * Fetches +1 status for the currently active user.
   *
   * @return The +1 status of the active user.
   */
  PlusOneStatus getAccountStatus() throws IOException, PlusOneException;

  /**
   * Returns whether the specified item has been +1ed by the user.
   *
   * @param uri URI of the item to fetch status on
   * @return The most up-to-date +1 status on the specified item.
   * @throws PlusOneException
   * @throws IOException
   */
  PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException;

  /**
   * Returns the +1 status of each of the specified items.
   *
   * @param uris URIs of the items to fetch status on
   * @return The +1 status of the specified items, keyed by URI.
   * @throws PlusOneException
   * @throws IOException
   */
  Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris) throws PlusOneException, IOException;

}
