package com.google.anqroid.youtube.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;

import com.google.android.plus1.ApiaryPlusOneApi;
import com.google.android.plus1.PlusOneController;
import com.google.android.plus1.PlusOneMemoryStore;
import com.google.android.plus1.PlusOneModel;
import com.google.android.plus1.PlusOneStatus;
import com.google.android.plus1.PlusOneStore;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.common.base.Supplier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Default implementation of the <code>PlusOneClient</code> interface
 *
 * <p>The application makes one client (or a {@link SignedInListenerPlusOneClient}) and hands it to
 * every watch screen. Arguments: its own package name (sent as the app id), its +1 developer key,
 * {@code AccountManager.get(context)}, an executor that posts to the main looper (listeners are
 * called on it) and a single-thread background executor (the network work is not thread-safe).
 * The first {@link #canUserPlusOne} for an account answers false and fetches its +1 status.
 */
public class DefaultPlusOneClient implements PlusOneClient {

    private final Map<String, ControllerWrapper> controllerWrappers;
    private final AccountManager accountManager;
    private final Executor uiThreadExecutor;
    private final Executor backgroundExecutor;
    private final Supplier<String> plusOneDeveloperKeySupplier;
    private final String packageName;

    /**
     * Creates a new instance of this class
     *
     * @param packageName the package name to use
     * @param plusOneDeveloperKey the developer key to use
     * @param accountManager the account manager to use
     * @param uiThreadExecutor the UI executor thread to use
     * @param backgroundExecutor the background executor thread to use
     */
    public DefaultPlusOneClient(String packageName,
                                String plusOneDeveloperKey,
                                AccountManager accountManager,
                                Executor uiThreadExecutor,
                                Executor backgroundExecutor) {
        // Unlike the other arguments, packageName must also be non-empty, not just non-null.
        this.packageName = Preconditions.checkNotEmpty(packageName, "packageName cannot be null");
        // The key is only checked here; it is kept by the supplier below rather than in a field.
        Preconditions.checkNotNull(plusOneDeveloperKey, "plusOneDeveliperKey cannot be null");
        this.accountManager = Preconditions.checkNotNull(accountManager, "accountManager cannot be null");
        this.uiThreadExecutor = Preconditions.checkNotNull(uiThreadExecutor, "uiThreadExecutor cannot be null");
        this.backgroundExecutor = Preconditions.checkNotNull(backgroundExecutor, "backgroundExecutor cannot be null");
        // The key is fixed at construction and handed to each ApiaryPlusOneApi through this
        // supplier, so every controller created by this client sees the same value.
        this.plusOneDeveloperKeySupplier = new Supplier<String>() {
            public String get() {
                return plusOneDeveloperKey;
            }
        };
        // Wrappers are cached per username; the null key holds the single anonymous wrapper, which
        // HashMap allows. Access goes through the synchronized getControllerWrapper.
        controllerWrappers = new HashMap<String, ControllerWrapper>();
    }

    /**
     * Get a plus one controller for a user.
     *
     * If the account is not found in the account manager, a <code>null</code> value will be returned.
     */
    @Override
    public PlusOneController getPlusOneController(String account) {
        ControllerWrapper controllerWrapper = getControllerWrapper(account);
        // A null wrapper means the named account is no longer on the device, so callers get null
        // rather than a controller.
        return controllerWrapper == null ? null : controllerWrapper.controller;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canUserPlusOne(String account) {
        ControllerWrapper controllerWrapper = getControllerWrapper(account);
        // An unknown account can never +1; otherwise the wrapper decides, and asking may start a
        // status refresh.
        return controllerWrapper != null && controllerWrapper.canPlusOne();
    }

    /**
     * Gets the controller wrapper for a given account. If the account is not found in the account manager,
     * <code>null</code> will be returned.
     *
     * @param username the account name of the user. <code>null</code> to specify an anonymous user.
     * @return the controller wrapper
     */
    protected synchronized ControllerWrapper getControllerWrapper(String username) {
        Account account = null;
        // A null username skips the account lookup and uses the anonymous controller, whose API is
        // built with a null Account.
        if (username != null) {
            account = getAccount(username);
            // When the account has been removed from the device, its cached wrapper is dropped so
            // a controller bound to the stale Account is not reused if the name comes back.
            if (account == null) {
                L.w("Account is not / no longer found in AccountManager.");
                controllerWrappers.remove(username);
                return null;
            }
        }

        ControllerWrapper controllerWrapper = controllerWrappers.get(username);
        // Each account gets one controller, with its own in-memory store, created on first use and
        // reused afterwards; the store is lost with the client.
        if (controllerWrapper == null) {
            PlusOneModel api = new ApiaryPlusOneApi(accountManager, account, plusOneDeveloperKeySupplier, packageName);
            PlusOneStore store = new PlusOneMemoryStore();
            PlusOneController controller = new PlusOneController(api, store, uiThreadExecutor, backgroundExecutor);
            controllerWrapper = createControllerWrapper(username, controller);
            controllerWrappers.put(username, controllerWrapper);
        }

        return controllerWrapper;
    }

    /**
     * This protected method is present so subclasses of this class can modify the returned controller object,
     * if necessary.
     *
     * @param username the account to be used
     * @param controller the controller to be wrapped
     * @return the wrapped controller
     */
    protected ControllerWrapper createControllerWrapper(String username, PlusOneController controller) {
        // Only a null username is treated as anonymous; that wrapper never registers for account
        // status.
        return new ControllerWrapper(controller, username == null);
    }

    /**
     * Finds an account in the account manager
     *
     * @param accountName the account name
     * @return the account or <code>null</code> if there is no account with the specified name
     */
    private Account getAccount(String accountName) {
        // Only Google-type accounts are searched, and names are matched exactly and
        // case-sensitively.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts) {
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        return null;
    }

    /**
     * A controller wrapper for handling account events and authentication tasks
     */
    protected static class ControllerWrapper implements PlusOneController.ValueListener<PlusOneStatus> {
        /**
         * exception, activity and listener record where authorization stands: a stored auth
         * exception means the user must grant +1; a stored activity means an authorize call is
         * waiting for the first status result.
         */
        private ApiaryPlusOneApi.PlusOneAuthException exception;
        private AuthorizeResultListener listener;
        private Activity activity;
        private final PlusOneController controller;
        private final boolean anonymous;
        private PlusOneStatus accountStatus;

        /**
         * Creates a new instance of this class
         *
         * @param controller the controller to use
         * @param anonymous <code>true</code> if the user is anonymous otherwise <code>false</code>
         */
        public ControllerWrapper(PlusOneController controller, boolean anonymous) {
            this.controller = controller;
            this.anonymous = anonymous;
            if (!anonymous) {
                // Anonymous users have no +1 account, so the wrapper listens for status only for
                // signed-in users.
                controller.addAccountStatusListener(this);
            }
        }

        /**
         * {@inheritDoc}
         */
        public synchronized void onNewValue(PlusOneStatus value) {
            // +1 has been authorized.
            L.d("PlusOneClient received new +1 account status: " + value);
            // A new status proves +1 is authorized, so any stored exception and pending authorize
            // request are cleared and the waiting listener is told once.
            accountStatus = value;
            exception = null;
            activity = null;
            if (this.listener != null) {
                this.listener.onAllowed();
                this.listener = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        public synchronized void onError(Exception exception) {
            if (exception instanceof ApiaryPlusOneApi.PlusOneAuthException) {
                L.d("PlusOneClient cannot receive +1 account status: user has not authorized +1");
                this.accountStatus = null;
                this.exception = (ApiaryPlusOneApi.PlusOneAuthException) exception;
                // The pending activity and listener are passed on before being cleared, so the
                // stored exception is resolved for that earlier request.
                if (this.activity != null) {
                    // An authorize call was waiting for this result, resolve it now
                    authorize(this.activity, listener);
                    this.activity = null;
                    this.listener = null;
                }
            } else {
                // Errors other than auth failures end the pending request, telling its listener of
                // the error, and leave the previous status and exception in place.
                L.i("PlusOneClient cannot receive +1 account status: " + exception.getClass().getSimpleName());
                if (this.listener != null) {
                    this.listener.onAccountManagerError(exception);
                }
                this.activity = null;
                this.listener = null;
            }
        }

        /**
         * Check if the user can +1
         *
         * @return <code>true</code> if the user can +1 otherwise <code>false</code>
         */
        public synchronized boolean canPlusOne() {
            // If we have received a status and the account has opted into +1 then we're done
            if (this.accountStatus != null && this.accountStatus.optedIntoPlusOne) {
                return true;
            }
            // Otherwise ask the controller to refresh the status, also when none has arrived or
            // the last request failed; the anonymous user has no status to refresh.
            if (!anonymous) {
                L.d("PlusOneClient asking to refresh +1 account status");
                controller.refreshAccountStatus();
            }
            return false;
        }

        /**
         * Asks the user to authorize their +1 account
         *
         * @param activity the activity to use for the resolution
         * @param authResultListener the listener to use for the result of this authorization
         */
        public synchronized void authorize(final Activity activity, final AuthorizeResultListener authResultListener) {
            // Three outcomes: a known status means already allowed; a stored auth exception is
            // resolved through the activity; otherwise the request waits for onNewValue or
            // onError. A second waiting call replaces the first one's activity and listener.
            if (this.accountStatus != null) {
                L.d("PlusOneClient has an existing value, +1 must have been authorized before.");
                if (authResultListener != null) {
                    authResultListener.onAllowed();
                }
            } else if (exception != null) {
                L.d("PlusOneClient has stored an auth exception. Resolving it");
                exception.resolve(activity, new PlusOneController.ValueListener<Void>() {

                    public void onNewValue(Void value) {
                        L.d("User has authorized +1. Asking to refresh +1 account status");
                        // The exception is cleared before the refresh so a later authorize call
                        // does not resolve it again.
                        ControllerWrapper.this.exception = null;
                        controller.refreshAccountStatus();
                        if (authResultListener != null) {
                            authResultListener.onAllowed();
                        }
                    }

                    public void onError(Exception error) {
                        if (authResultListener != null) {
                            // Cancellation in the account manager counts as the user refusing +1;
                            // every other error is reported as an account manager failure.
                            if (error instanceof OperationCanceledException) {
                                L.d("User has denied +1");
                                authResultListener.onDenied();
                            } else {
                                L.e("AccountManager error when authorizing +1", error);
                                authResultListener.onAccountManagerError(error);
                            }
                        }
                    }
                });
            } else {
                // Wait for the account status request to complete before returning the user the result
                L.d("PlusOneClient is waiting for a result. Saving activity for future use.");
                this.activity = activity;
                this.listener = authResultListener;
            }
        }
    }
}
