/*
 * Declares one operation: ping a Uri, reporting Void through the callback.
 */
package com.google.anqroid.youtube.core.client;

import android.net.Uri;

import com.google.anqroid.youtube.core.async.Callback;

public interface StatsClient {

    void ping(Uri uri, Callback<Uri, Void> callback);
}
