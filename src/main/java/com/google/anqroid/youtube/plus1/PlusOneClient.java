package com.google.anqroid.youtube.plus1;

import com.google.android.plus1.PlusOneController;

/**
 * Interface that handles accounts for +1 operations
 */
public interface PlusOneClient {

    /**
     * Get a plus one controller for a user account.
     *
     * If the account is not found, a <code>null</code> value may be returned.
     */
    PlusOneController getPlusOneController(String accountName);

    /**
     * Check if the user can +1
     *
     * @param accountName the user's account name
     * @return <code>true</code> if the user can +1 otherwise <code>false</code>
     */
    boolean canUserPlusOne(String accountName);

    /**
     * A result listener interface for checking if the +1 account is allowed to be used
     */
    public interface AuthorizeResultListener {

        /**
         * Called when the user has authorized the account for +1
         */
        void onAllowed();

        /**
         * Called when authorization has been denied
         */
        void onDenied();

        /**
         * Called when an error occurred within the account manager
         *
         * @param exception the exception
         */
        void onAccountManagerError(Exception exception);
    }

}
