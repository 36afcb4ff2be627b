// Stand-in for the protocol-buffer lite runtime's ExtensionRegistryLite.
package com.google.protobuf;

/**
 * The extensions a parser knows. The messages here declare none, so only the empty one exists.
 */
public final class ExtensionRegistryLite {

  private static final ExtensionRegistryLite EMPTY = new ExtensionRegistryLite();

  private ExtensionRegistryLite() {
  }

  public static ExtensionRegistryLite getEmptyRegistry() {
    return EMPTY;
  }
}
