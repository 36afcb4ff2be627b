package com.google.anqroid.youtube.core.async;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.utils.Preconditions;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signs the user in with one of the device's accounts and hands out the account's auth token.
 * The signed-in account's name is kept in the preferences under "user_account". Requests that
 * answer 401 get a fresh token and are sent once more.
 */
public abstract class UserAuthorizer {

  /** Receives the outcome of an authentication. */
  public interface Authenticatee {
    void onAuthenticated(UserAuth userAuth);

    void onNotAuthenticated();

    void onAuthenticationError(Exception exception);
  }

  /** Hears of sign-ins and sign-outs. */
  public interface OnSignedInChangedListener {
    void onSignIn(Activity activity, UserAuth userAuth);

    void onSignOut();
  }

  public static final String ACCOUNT_TYPE = "com.google";
  public static final String AUTH_TOKEN_TYPE = "youtube";
  /** The id under which activities show the sign-in dialog. */
  public static final int DIALOG_SIGN_IN = 7;

  private static final String USER_ACCOUNT = "user_account";

  private final AccountManager accountManager;
  private final SharedPreferences preferences;
  /**
   * Callers waiting for the current sign-in or token fetch. Guarded by this object's lock and
   * emptied only through takePending, so each waiter is answered once.
   */
  private final List<Authenticatee> pending = new ArrayList<Authenticatee>();
  /**
   * Copy-on-write, so a listener may register another while being told, without a lock.
   */
  private final List<OnSignedInChangedListener> listeners =
      new CopyOnWriteArrayList<OnSignedInChangedListener>();

  protected UserAuthorizer(AccountManager accountManager, SharedPreferences preferences) {
    this.accountManager = Preconditions.checkNotNull(accountManager);
    this.preferences = Preconditions.checkNotNull(preferences);
  }

  /** Starts the platform's flow in which the user picks an account. */
  protected abstract void launchSignOnFlow(Activity activity, Account lastSelectedAccount);

  /** Takes the sign-on flow's result; returns whether the result was the flow's. */
  public abstract boolean onActivityResult(Activity activity, int requestCode, int resultCode,
      Intent data);

  public boolean isSignedIn() {
    return getSignedInAccount() != null;
  }

  /**
   * Authenticates the signed-in user, or asks the user to sign in first through the sign-in
   * dialog.
   */
  public synchronized void authenticate(Activity activity, Authenticatee authenticatee) {
    Account account = getSignedInAccount();
    // Queued before any fetch starts, so the fetch's callback, which empties the queue, always
    // finds this waiter.
    pending.add(authenticatee);
    if (account != null) {
      // Each call with an account starts its own fetch. The first to answer answers every waiter
      // queued so far.
      fetchAuthToken(account, activity);
    } else if (pending.size() == 1) {
      // Only the first waiter opens the dialog. Later callers just join the queue and get the same
      // answer when the dialog is settled.
      activity.showDialog(DIALOG_SIGN_IN);
    }
  }

  /** Authenticates the signed-in user without asking anything; not signed in, says so. */
  public void peek(final Authenticatee authenticatee) {
    final Account account = getSignedInAccount();
    if (account == null) {
      authenticatee.onNotAuthenticated();
      return;
    }
    // Passing false means the platform never prompts. A token that needs the user's consent comes
    // back null and is reported as not authenticated.
    accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, false,
        new AccountManagerCallback<Bundle>() {
          @Override
          public void run(AccountManagerFuture<Bundle> future) {
            try {
              String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
              if (token != null) {
                // Peeking leaves the queue, the stored account and the listeners untouched.
                authenticatee.onAuthenticated(new UserAuth(account.name, token));
              } else {
                authenticatee.onNotAuthenticated();
              }
            } catch (Exception e) {
              authenticatee.onAuthenticationError(e);
            }
          }
        }, null);
  }

  public void signOut() {
    // Dropping the stored name is all signing out takes: isSignedIn and authenticate then find no
    // account.
    preferences.edit().remove(USER_ACCOUNT).apply();
    for (OnSignedInChangedListener listener : listeners) {
      listener.onSignOut();
    }
  }

  public void addOnSignedInChangedListener(OnSignedInChangedListener listener) {
    listeners.add(listener);
  }

  /** The sign-in dialog: it leads to the account chooser, or tells the waiting it was refused. */
  public Dialog onCreateDialog(final Activity activity) {
    return new AlertDialog.Builder(activity)
        .setTitle(R.string.sign_in)
        .setMessage(R.string.sign_in_message)
        .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Null when no account was stored or it has left the device.
            launchSignOnFlow(activity, getAccount(preferences.getString(USER_ACCOUNT, null)));
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onSignOnFlowCancelled(activity);
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            onSignOnFlowCancelled(activity);
          }
        })
        .create();
  }

  protected Account[] getAccounts() {
    return accountManager.getAccountsByType(ACCOUNT_TYPE);
  }

  /** Returns the device's account of that name, or null. */
  protected Account getAccount(String name) {
    for (Account account : getAccounts()) {
      // A null name matches no account, so the result is null.
      if (account.name.equals(name)) {
        return account;
      }
    }
    return null;
  }

  /**
   * Fetches the account's token, letting the platform ask the user for access in the activity;
   * the account is then the signed-in one and the waiting are answered.
   */
  protected void fetchAuthToken(final Account account, final Activity activity) {
    // With an activity given, the platform can show its consent screen there before this callback
    // runs.
    accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, activity,
        new AccountManagerCallback<Bundle>() {
          @Override
          public void run(AccountManagerFuture<Bundle> future) {
            try {
              String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
              // The stored account stays as it was. Every waiter hears onNotAuthenticated.
              if (token == null) {
                notifyNotAuthenticated();
                return;
              }
              onSignedIn(activity, new UserAuth(account.name, token));
            } catch (Exception e) {
              L.e("Error fetching auth token", e);
              for (Authenticatee authenticatee : takePending()) {
                authenticatee.onAuthenticationError(e);
              }
            }
          }
        }, null);
  }

  private void onSignedIn(Activity activity, UserAuth userAuth) {
    // Compared before storing, so listeners hear onSignIn only when the account changes, not on
    // every token fetch.
    boolean newlySignedIn = !userAuth.account.equals(preferences.getString(USER_ACCOUNT, null));
    preferences.edit().putString(USER_ACCOUNT, userAuth.account).apply();
    if (newlySignedIn) {
      for (OnSignedInChangedListener listener : listeners) {
        listener.onSignIn(activity, userAuth);
      }
    }
    // Waiters are answered only after the listeners have run.
    for (Authenticatee authenticatee : takePending()) {
      authenticatee.onAuthenticated(userAuth);
    }
  }

  protected void notifyNotAuthenticated() {
    for (Authenticatee authenticatee : takePending()) {
      authenticatee.onNotAuthenticated();
    }
  }

  protected void onSignOnFlowCancelled(Activity activity) {
    notifyNotAuthenticated();
  }

  /**
   * Copied and cleared under the lock so callbacks run outside it. An authenticate call made from
   * a callback queues for the next round instead of joining this one.
   */
  private synchronized List<Authenticatee> takePending() {
    List<Authenticatee> taken = new ArrayList<Authenticatee>(pending);
    pending.clear();
    return taken;
  }

  private Account getSignedInAccount() {
    String name = preferences.getString(USER_ACCOUNT, null);
    // A stored name whose account has left the device counts as signed out.
    return name != null ? getAccount(name) : null;
  }

  /**
   * Wraps a requester so that a request refused with 401 is sent once more with a fresh token:
   * the refused token is invalidated and a new one fetched, off the UI thread.
   */
  public <V> Requester<GDataRequest, V> createRetryingRequester(
      final Requester<GDataRequest, V> target) {
    return new Requester<GDataRequest, V>() {
      @Override
      public void request(final GDataRequest request, final Callback<GDataRequest, V> callback) {
        target.request(request, new Callback<GDataRequest, V>() {
          @Override
          public void onResponse(GDataRequest retried, V response) {
            // The caller gets its own request back, even when the retried copy produced the
            // answer.
            callback.onResponse(request, response);
          }

          @Override
          public void onError(GDataRequest failed, Exception exception) {
            // A retry is a new object, so its failure fails this test and goes straight to the
            // caller: at most one retry. Anonymous requests and errors other than 401 also pass
            // through.
            if (failed != request || request.userAuth == null
                || !(exception instanceof HttpResponseException)
                || ((HttpResponseException) exception).getStatusCode()
                    != HttpStatus.SC_UNAUTHORIZED) {
              callback.onError(request, exception);
              return;
            }
            UserAuth refreshed;
            try {
              // This blocks on the account manager, so onError must not run on the main thread.
              refreshed = refreshToken(request.userAuth);
            } catch (Exception e) {
              L.w("can't retry", e);
              // The caller sees the original 401, not the refresh failure.
              callback.onError(request, exception);
              return;
            }
            // Same URI and content, new auth. Passing this callback routes the retry's outcome
            // through the checks above.
            target.request(GDataRequest.create(request.uri, refreshed, request.content), this);
          }
        });
      }
    };
  }

  private UserAuth refreshToken(UserAuth userAuth) throws Exception {
    // Invalidated first, or the platform would hand back the same refused token from its cache.
    accountManager.invalidateAuthToken(ACCOUNT_TYPE, userAuth.authToken);
    // An account gone from the device throws here, which ends the retry.
    Account account = Preconditions.checkNotNull(getAccount(userAuth.account));
    // Passing true means that when the user must approve, the platform posts a notification and
    // returns null. The check below turns that null into a failure.
    String token = accountManager.blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true);
    return new UserAuth(userAuth.account, Preconditions.checkNotNull(token));
  }
}
