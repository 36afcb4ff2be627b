/*
 * Signs users on through the platform account chooser. launchSignOnFlow starts the chooser for a
 * result, and onActivityResult turns the returned account name into a token fetch, a cancellation
 * or a not-authenticated notice. The hosting activity must pass its results here for the flow to
 * complete.
 */
package com.google.anqroid.youtube.coreicecream;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

/**
 * {@link com.google.anqroid.youtube.core.async.UserAuthorizer} implementation for Honeycomb
 * and up.
 */
public class UserAuthorizer extends com.google.anqroid.youtube.core.async.UserAuthorizer {
  /**
   * Request code that ties the chooser's result back to onActivityResult.
   */
  private static final int ACCOUNT_REQUEST = 903;

  public UserAuthorizer(AccountManager accountManager, SharedPreferences preferences) {
    super(accountManager, preferences);
  }

  @Override
  protected synchronized void launchSignOnFlow(final Activity activity, Account lastSelectedAccount) {
    ArrayList<Account> accounts = new ArrayList<Account>(); 
    Collections.addAll(accounts, getAccounts());

    // Offers only the accounts from getAccounts that are of ACCOUNT_TYPE, preselects the last
    // account and always shows the chooser. AUTH_TOKEN_TYPE is used when a new account is added
    // from the chooser.
    Intent intent = AccountManager.newChooseAccountIntent(lastSelectedAccount, 
        accounts, new String[]{ACCOUNT_TYPE}, true, null, 
        AUTH_TOKEN_TYPE, null, null);
    activity.startActivityForResult(intent, ACCOUNT_REQUEST);
  }

  @Override
  public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode == ACCOUNT_REQUEST) {
      if (resultCode == Activity.RESULT_CANCELED) {
        onSignOnFlowCancelled(activity);
      } else {
        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        // The returned name is looked up again among the known accounts, and an unknown name leads
        // to notifyNotAuthenticated.
        Account signedInAccount = getAccount(accountName);
        if (signedInAccount != null) {
          fetchAuthToken(signedInAccount, activity);
        } else {
          notifyNotAuthenticated();
        }
      }
      // Returns true for this request code whatever the outcome. Other codes return false so the
      // caller can route the result elsewhere.
      return true;
    }
    return false;
  }
}
