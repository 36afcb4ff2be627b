/*
 * Wraps a PosClient so callers can read an account's +1 sign-up state, fetch +1 data for a set of
 * URIs, and add or remove the viewer's +1 on one URI. Each public call first runs init(), which
 * reads the developer key once, and then sends its request through executeWithRetry. That method
 * gets an auth token from AccountManager, runs the request, and on an authorization failure
 * invalidates that token, gets a new one and runs the request one more time. The one client
 * instance is shared by every request and keeps the app ID, API key and access token set on it. A
 * missing token is raised as PlusOneAuthException, whose resolve() asks the user for consent
 * through an Activity.
 */
package com.google.android.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.pos.model.GlobalCounts;
import com.google.android.apps.pos.model.Metadata;
import com.google.android.apps.pos.model.Person;
import com.google.android.apps.pos.model.Plusone;
import com.google.android.apps.pos.model.PlusoneResponse;
import com.google.android.apps.pos.model.Plusones;
import com.google.android.apps.pos.model.SignUpState;
import com.google.android.apps.pos.network.PosAuthorizationException;
import com.google.android.apps.pos.network.PosBaseClient;
import com.google.android.apps.pos.network.PosClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class ApiaryPlusOneApi extends BasePlusOneReader implements PlusOneModel {
    private static final String TAG = "ApiaryPlusOneApi";

    /**
     * Chooses an HTTP transport for the running platform version, builds the shared client with
     * Jackson JSON parsing and sets the package-name app ID as the default; no network call or key
     * lookup happens here.
     */
    public ApiaryPlusOneApi(AccountManager accountManager,
            Account account, Supplier<String> developerKeyFactory) {
        mAccount = account;
        mAccountManager = accountManager;
        mDeveloperKeyFactory = developerKeyFactory;
        HttpTransport transport = createTransport();
        mPosBatchClient = new PosClient(transport, new JacksonFactory());
        // default app ID is this package's name
        mPosBatchClient.setAppId(ApiaryPlusOneApi.class.getPackage().getName());
    }

    /**
     * Constructs the model with the given app ID.
     */
    public ApiaryPlusOneApi(AccountManager accountManager,
            Account account,
            Supplier<String> developerKeyFactory, String appId) {
        // The delegated constructor sets the package-name default first, so the setAppId call
        // after it must come second to replace that default.
        this(accountManager, account, developerKeyFactory);
        setAppId(appId);
    }

    public void setAppId(String appId) {
        // A null ID throws NullPointerException before the client is touched, so the current app
        // ID stays as it was.
        mPosBatchClient.setAppId(Preconditions.checkNotNull(appId));
    }

    private final AccountManager mAccountManager;
    private final PosClient mPosBatchClient;
    private boolean mInitialized;
    private final Account mAccount;
    private final Supplier<String> mDeveloperKeyFactory;

    /**
     * Reads the key supplier only on first use; because the flag is set after get() returns, a
     * supplier that throws leaves it false and the next public call tries again.
     */
    private void init() {
        if (!mInitialized) {
            mPosBatchClient.setApiKey(mDeveloperKeyFactory.get());
            mInitialized = true;
        }
    }


    /**
     * Execute a request, retrying on authentication failure (in case a new
     * auth token is required).
     *
     * @param request the request to execute
     * @return a populated response object
     * @throws IOException on non-auth error
     * @throws PlusOneAuthException if unable to authorize
     */
    private <T extends PlusoneResponse> T executeWithRetry(PosClient.PosRequest<T> request)
        throws IOException, PlusOneAuthException {
        T response;
        // Null means no token is invalidated on the first pass; the token returned is kept so that
        // the retry invalidates exactly this one.
        String authToken = configureAuthentication(mPosBatchClient, null);
        try {
            response = request.execute();
        } catch (PosAuthorizationException e) {
            // maybe the auth token expired?
            configureAuthentication(mPosBatchClient, authToken);
            // This second execute is outside any catch, so a second authorization failure leaves
            // the method and at most one retry is made.
            response = request.execute();
        }
        return response;
    }

    /**
     * Fetches whether the account is signed up for +1 and its display name.
     */
    @Override
    public PlusOneStatus getAccountStatus() throws IOException, PlusOneAuthException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "calling getAccountStatus()");
        }
        init();

        SignUpState result = executeWithRetry(mPosBatchClient.createGetSignUpStateRequest());
        // The sign-up flag is a Boolean, and a null value counts as not signed up, e.g. null gives
        // false.
        boolean isOptedIntoPlusOne = Boolean.TRUE.equals(result.isSignedUp());
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG,"result for signedUp is " + isOptedIntoPlusOne);

        }
        PlusOneStatus.Builder plusOneBuilder = new PlusOneStatus.Builder();
        return plusOneBuilder.setOptedIntoPlusOne(isOptedIntoPlusOne).setDisplayName(result.getDisplayName()).build();
    }

    /**
     * Builds one PlusOne per response item, keyed by Uri.parse of its id; if two items share an
     * id, the later one replaces the earlier in the map.
     */
    private Map<Uri, PlusOne> plusOneArrayToMap(Plusone[] body) {
        Map<Uri,PlusOne> plusOneStatuses = Maps.newHashMapWithExpectedSize(
                body.length);

        for (Plusone plusOne : body) {
            Uri itemId = Uri.parse(plusOne.getId());
            Metadata meta = plusOne.getMetadata();
            Boolean isSetByViewer = plusOne.isSetByViewer();
            // A null flag becomes false for the model, while the raw Boolean is kept for the log
            // below so that null can still be told apart from false.
            boolean setByViewer = (isSetByViewer == null ? false : isSetByViewer);

            // people stays null, not empty, when the metadata, global counts or people array is
            // absent, and count stays 0 when no count is given.
            Set<PlusOnePerson> people = null;
            int count = 0;
            if (meta != null) {
                GlobalCounts globalCounts = meta.getGlobalCounts();
                if (globalCounts != null) {
                    Double d = globalCounts.getCount();
                    if (d != null) {
                        // The double count is narrowed by Java casting rules: 12.7 becomes 12, NaN
                        // becomes 0, and values past int range clamp to the int limits.
                        count = globalCounts.getCount().intValue();
                    }
                    Person[] pplModels = globalCounts.getPeople();
                    if (pplModels != null) {
                        // A set is created only when a people array is present, so an empty array
                        // gives an empty set while a missing one gives null.
                        people = Sets.newHashSet();
                        for (Person pplModel: pplModels) {
                            people.add(new PlusOnePerson(pplModel.getDisplayName(),
                                    pplModel.getThumbnailUrl()));
                        }
                    }
                }
            }
            if (isSetByViewer == null) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "isSetByViewer is null for item "
                            + itemId);
                }
            } else if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "isSetByViewer is "
                        + isSetByViewer + " for URI " + itemId);
            }

            PlusOne model = new PlusOne(itemId, setByViewer, people, count);
            plusOneStatuses.put(itemId, model);
        }
        return plusOneStatuses;
    }


    /**
     * Fetches the +1 state of the given URIs.
     */
    @Override
    public Map<Uri, PlusOne> getPlusOnes(Set<Uri> itemIds)
            throws PlusOneReader.PlusOneException, IOException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "calling getPlusOnes");
        }
        init();

        // Copies the URIs in the set's iteration order; the order does not matter because results
        // are matched back by item id, not by position.
        String[] requestedUris = new String[itemIds.size()];
        {
            int i = 0;
            for (Uri itemId : itemIds) {
                requestedUris[i++] = itemId.toString();
            }
        }
        PosClient.BatchGetRequest<Plusones> request = mPosBatchClient.createBatchGetRequest(requestedUris);
        Plusones presult = executeWithRetry(request);

        // Only items present in the response appear in the map, and a caller's Uri finds its entry
        // only if the returned id string parses to an equal Uri.
        return plusOneArrayToMap(presult.getItems());
    }
    @Override
    public void setPlusOne(Uri item, boolean plusOne) throws IOException,
            PlusOneReader.PlusOneException {

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Setting " + item + " +1 to " + plusOne);
        }

        init();
        // get the auth token
        configureAuthentication(mPosBatchClient, null);

        // Either choice sends a one-element batch; true inserts the +1, false deletes it, the
        // response is discarded, and success is shown only by the absence of an exception.
        String[] items = {item.toString()};
        PosClient.PosRequest<?> request;
        if (plusOne) {
            request = mPosBatchClient.createBatchInsertRequest(items);
        } else {
            request = mPosBatchClient.createBatchDeleteRequest(items);
        }
        executeWithRetry(request);
    }

    private HttpTransport createTransport() {
        final HttpTransport transport;
        // API level 8 and below get the Apache transport, while later levels use NetHttpTransport,
        // which is built on HttpURLConnection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // Froyo and earlier use the Apache transport
            transport = new ApacheHttpTransport();
        } else {
            transport = new NetHttpTransport();
        }
        return transport;
    }


    /**
     * With no account this sets nothing and returns null, so requests are sent without a token.
     * With an account it may invalidate a stale token, then blocks for a new one, so it must not
     * run on the main thread. A null token raises PlusOneAuthException. Authenticator, cancel and
     * I/O errors are only logged and give null, leaving any earlier token on the client.
     */
    private String configureAuthentication(PosBaseClient requestToAuth, String tokenToInvalidate) throws PlusOneAuthException {

        if (mAccount != null) {
            // An account with no manager fails at once with NullPointerException.
            Preconditions.checkNotNull(mAccountManager, "missing account manager for account " + mAccount);
            try {
                if (tokenToInvalidate != null) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Invalidating auth token");
                    }
                    // Invalidation removes the token from the cache, so the next fetch gets a new
                    // token instead of returning the stale one.
                    mAccountManager.invalidateAuthToken(mAccount.type, tokenToInvalidate);
                }
                // notifyAuthFailure is false, so when the user still has to grant access no
                // notification is posted and the result is a null token, which is turned into
                // PlusOneAuthException below.
                String authToken = mAccountManager.blockingGetAuthToken(mAccount,
                        "Manage your +1's", false);
                if (authToken != null) {
                    requestToAuth.setAccessToken(authToken);
                    return authToken;
                } else {
                    if (Log.isLoggable(TAG, Log.ERROR)) {
                        Log.e(TAG, "Account " + mAccount.name + " needs authorizing to use +1.");
                    }
                    throw new PlusOneAuthException();
                }
            } catch (AuthenticatorException e) {
                // not much we can do
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Authentication error: ", e);
                }
            } catch (OperationCanceledException e) {
                // not much we can do
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Authentication canceled: ", e);
                }
            } catch (IOException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error fetching auth token: ", e);
                }
            }

        }
        // probably need to authorize
        return null;
    }

    /**
     * Thrown when authorization is needed to perform the +1 action.
     */
    public class PlusOneAuthException extends PlusOneReader.PlusOneException {
        /**
         * The class is an inner class, so each exception is tied to the API instance that threw it
         * and uses that instance's account manager and account in resolve().
         */
        public PlusOneAuthException() {
            super("User authorization required to use +1");
        }

        public void resolve(Activity activity, final PlusOneController.ValueListener<Void> callback) {
            // Passing the activity lets AccountManager show its consent screen itself. With a null
            // handler the callback runs on the main thread. It reports any exception from
            // getResult to onError and success to onNewValue(null), and a null callback is skipped
            // in both cases.
            mAccountManager.getAuthToken(mAccount, "Manage your +1's", null, activity,
                    new AccountManagerCallback<Bundle>() {
                            @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                future.getResult();
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onNewValue(null);
                            }
                        }
                    }, null);
        }
    }
}
