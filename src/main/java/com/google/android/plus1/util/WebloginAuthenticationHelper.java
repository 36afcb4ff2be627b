/*
 * Fetches a single-use login URL for a Google account through the Android AccountManager and hands
 * it to the client. Construction starts the request at once. When the request completes,
 * LoginUrlHandler reads the returned token as the URL, invalidates it in the token cache, and
 * reports either the parsed Uri or the caught exception through Client.finished. The
 * AccountManager is kept in a field so that the callback can reach it.
 */
package com.google.android.plus1.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * Uses the Android OS to generate a login URL secured for a given
 * service, and directs the user to web-based authentication.
 */
public class WebloginAuthenticationHelper extends BrowserAuthenticationHelper<BrowserAuthenticationHelper.Client> {

    public WebloginAuthenticationHelper(Client client, String accountName,
            String serviceName) {
        super(client);
        // This runs only after super has rejected a null client, because getLoginUrl reads
        // mClient.getActivity().
        getLoginUrl(accountName, serviceName);
    }

    /** Kept for the result handler, which may run after the client has been cleared. */
    private AccountManager mAccountManager;

    private void getLoginUrl(String account, String service) {
        Account androidAccount = new Account(account, "com.google");
        AccountManagerCallback<Bundle> callback = new LoginUrlHandler();
        AccountManager accountManager = AccountManager.get(mClient.getActivity());
        mAccountManager = accountManager;
        // A null Handler makes the callback run on the main thread, and null options pass no extra
        // parameters. The activity lets the framework show the authenticator's prompt if
        // credentials are needed.
        accountManager.getAuthToken(androidAccount, service, null, mClient.getActivity(), callback, null);
    }

    private class LoginUrlHandler implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> value) {
            Uri loginUrl = null;
            Exception exn = null;
            try {
                // If the request failed or was cancelled, getResult throws one of the three
                // exceptions caught below.
                String url = value.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                // The login URL is single-use, so drop it from the token cache.
                mAccountManager.invalidateAuthToken("com.google", url);
                loginUrl = Uri.parse(url);
            } catch (OperationCanceledException e) {
                if (Log.isLoggable("WebloginAuthHelper", Log.ERROR)) {
                    Log.e("WebloginAuthHelper", "Cancelled while acquiring token: ", e);
                }
                exn = e;
            } catch (AuthenticatorException e) {
                if (Log.isLoggable("WebloginAuthHelper", Log.ERROR)) {
                    Log.e("WebloginAuthHelper", "Authentication error while acquiring token: ", e);
                }
                exn = e;
            } catch (IOException e) {
                if (Log.isLoggable("WebloginAuthHelper", Log.ERROR)) {
                    // Unlike the two cases above, this concatenates the exception into the
                    // message, so only its text is logged and the stack trace is not.
                    Log.e("WebloginAuthHelper", "IO error while acquiring token: " + e);
                }
                exn = e;
            }
            // After setClient(null), a result that arrives later is dropped. Any other exception
            // thrown above leaves run before this point, so finished is not called.
            if (mClient != null) {
                mClient.finished(loginUrl, exn);
            }
        }
    }
}
