/*
 * Sends stats pings: each ping hands its Uri straight to one HTTP requester built from the
 * inherited uriRequestGetConverter and reports a Void result through the callback, with no cache
 * layer built here.
 */
package com.google.anqroid.youtube.core.client;

import android.net.Uri;

import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.Requester;

import java.util.concurrent.Executor;

import org.apache.http.client.HttpClient;

public class DefaultStatsClient extends BaseClient implements StatsClient {

    private final Requester<Uri, Void> pingRequester;

    public DefaultStatsClient(HttpClient client, Executor executor) {
        super(executor, client);
        // Reads uriRequestGetConverter, so it depends on the superclass constructor having run
        // first.
        this.pingRequester = newHttpRequester(uriRequestGetConverter);
    }

    @Override
    public void ping(Uri uri, Callback<Uri, Void> callback) {
        pingRequester.request(uri, callback);
    }
}
