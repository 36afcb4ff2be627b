// Stand-in for google-api-java-client's GenericJson (base of JSON-mapped classes).
package com.google.api.client.json;

/**
 * Base of a class whose {@link com.google.api.client.util.Key} fields are mapped to a JSON object.
 * Members with no keyed field are skipped when reading.
 */
public class GenericJson {
}
