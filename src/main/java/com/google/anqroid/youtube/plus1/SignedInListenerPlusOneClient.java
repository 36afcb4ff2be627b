package com.google.anqroid.youtube.plus1;

import android.accounts.AccountManager;
import android.app.Activity;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.concurrent.Executor;

/**
 * A more aggressive +1 client that will get the user's +1 status as soon as the user signs in
 * to an account.
 */
public class SignedInListenerPlusOneClient extends DefaultPlusOneClient implements UserAuthorizer.OnSignedInChangedListener {


    /**
     * Creates a new instance of this class, in addition it registers this class with the user authorizer. When
     * a user signs in this class will prefetch the +1 status of the user who signed in
     * @param packageName the package name of the application to use
     * @param plusOneDeveloperKey the api key to use for the +1 requests
     * @param accountManager the account manager to use
     * @param userAuthorizer the user authorizer
     * @param uiThreadExecutor the ui thread executor
     * @param backgroundExecutor the background executor
     */
    public SignedInListenerPlusOneClient(String packageName,
                                         String plusOneDeveloperKey,
                                         AccountManager accountManager,
                                         UserAuthorizer userAuthorizer,
                                         Executor uiThreadExecutor,
                                         Executor backgroundExecutor) {
        super(packageName, plusOneDeveloperKey, accountManager, uiThreadExecutor, backgroundExecutor);
        Preconditions.checkNotNull(userAuthorizer, "userAuthorizer cannot be null");
        // Registering here means this client receives sign-in events for as long as the authorizer
        // holds it; onSignOut does nothing.
        userAuthorizer.addOnSignedInChangedListener(this);
    }

    /**
     * Called when a new user has signed in. This prefetches the +1 status of the user and
     * asks for +1 authorization if needed.
     *
     * @param activity the activity that has signed the user in and that can be used to resolve +1 errors
     * @param userAuth the new user's account information
     */
    @Override
    public synchronized void onSignIn(Activity activity, UserAuth userAuth) {
        L.d("User signed in, prefetching +1 account status");
        // This creates the controller for the new account up front, so its account status request
        // starts at sign-in.
        DefaultPlusOneClient.ControllerWrapper controllerWrapper = getControllerWrapper(userAuth.account);
        // Null means the signed-in account is not a Google account known to the AccountManager.
        if (controllerWrapper != null) {            
            // Passing a null listener means no result is reported. The sign-in activity is kept
            // until a status or error arrives, so an auth error can show the +1 permission prompt
            // on it.
            controllerWrapper.authorize(activity, null);
        }
    }

    /**
     * Called when the user has signed out. Nothing needs to be done here.
     */
    public void onSignOut() {
    }
}
