package com.google.anqroid.youtube.core.async;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;

/**
 * Names this device to the data API: registers it once, keeps the id it is given in the
 * preferences, and supplies the header that carries it on every request.
 */
public class DeviceAuthorizer {

  public static final String HEADER = "X-GData-Device";

  private static final String DEVICE_ID = "device_id";

  private final HttpClient httpClient;
  private final SharedPreferences preferences;
  private final Uri registrationUri;

  public DeviceAuthorizer(HttpClient httpClient, SharedPreferences preferences,
      Uri registrationUri) {
    this.httpClient = Preconditions.checkNotNull(httpClient, "httpClient can't be null");
    this.preferences = Preconditions.checkNotNull(preferences, "preferences can't be null");
    this.registrationUri = Preconditions.checkNotNull(registrationUri);
  }

  /**
   * Returns the device header's value, registering the device first if it has no id yet; null
   * when registration fails, so the request goes without it. Blocks: call off the UI thread.
   */
  public synchronized String getHeaderValue() {
    // Under the lock, so concurrent first calls register only once; later callers read the stored
    // id.
    String deviceId = preferences.getString(DEVICE_ID, null);
    if (deviceId == null) {
      deviceId = register();
      if (deviceId == null) {
        // Nothing is stored, so the next call tries to register again.
        return null;
      }
      // apply updates the preferences in memory at once and writes them to disk in the background.
      preferences.edit().putString(DEVICE_ID, deviceId).apply();
    }
    // E.g. a stored id abc123 gives device-id="abc123".
    return "device-id=\"" + deviceId + "\"";
  }

  private String register() {
    try {
      // An empty POST to the registration URI. Android's Uri is converted to a java.net.URI for
      // HttpPost.
      HttpResponse response =
          httpClient.execute(new HttpPost(URI.create(registrationUri.toString())));
      String body = EntityUtils.toString(response.getEntity());
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        // The id comes from the first body line starting with "DeviceId=", trimmed.
        for (String line : body.split("\n")) {
          if (line.startsWith("DeviceId=")) {
            return line.substring("DeviceId=".length()).trim();
          }
        }
      }
      // Also reached when a 200 body has no such line.
      L.w("Device registration refused: " + response.getStatusLine());
    } catch (IOException e) {
      L.w("Device registration failed", e);
    }
    return null;
  }
}
