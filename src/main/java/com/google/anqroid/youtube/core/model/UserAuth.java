package com.google.anqroid.youtube.core.model;

import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * A signed-in user's credentials: the account name and the auth token sent with requests made on
 * the user's behalf. Equal when both match, since requests carrying it are cache keys.
 */
public final class UserAuth {

  public final String account;
  public final String authToken;

  public UserAuth(String account, String authToken) {
    // Both must be non-empty, so equals and hashCode use them without null checks.
    this.account = Preconditions.checkNotEmpty(account, "account may not be empty");
    this.authToken = Preconditions.checkNotEmpty(authToken, "authToken may not be empty");
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UserAuth)) {
      return false;
    }
    UserAuth other = (UserAuth) o;
    return account.equals(other.account) && authToken.equals(other.authToken);
  }

  @Override
  public int hashCode() {
    // The same account with a different token hashes and compares as a different key.
    return 31 * account.hashCode() + authToken.hashCode();
  }

  @Override
  public String toString() {
    // The token stays out of logs.
    return "UserAuth[" + account + "]";
  }
}
