package com.google.android.plus1.util;

import android.app.Activity;
import android.net.Uri;

import com.google.common.base.Preconditions;

/**
 * Authenticate to a web-based service using an OS-specific mechanism.
 *
 * This class builds a login URL using the context and a Google account name
 * passed in as arguments. The resulting URL is sent to a callback which passes
 * it to the Android OS, usually the browser.
 */
public abstract class BrowserAuthenticationHelper<T extends BrowserAuthenticationHelper.Client> {

    public interface Client {
        // Called to make a request to the OS to open the login URL.
        public Activity getActivity();

        // Called by us when login operation finishes.
        // If it failed for some reason, it returns an exception object.
        // If it succeeded, it returns the login URL we used in the OS-specific callback..
        public void finished(Uri loginUrl, Exception failInfo);
    }

    protected T mClient;

    public BrowserAuthenticationHelper(T client) {
        // The client is required at construction so the OS request started by subclasses always
        // has an activity to use.
        this.mClient = Preconditions.checkNotNull(client, "missing client");
    }

    public void setClient(T client) {
        // Unlike the constructor, this accepts null, which detaches the client; callbacks then
        // check mClient and skip the finished() call.
        this.mClient = client;
    }

}
