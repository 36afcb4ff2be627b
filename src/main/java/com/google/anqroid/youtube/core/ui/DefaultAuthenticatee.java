package com.google.anqroid.youtube.core.ui;

import android.app.Activity;

import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * An {@link UserAuthorizer.Authenticatee} for an action run from an activity: the subclass acts
 * on sign-in; a declined sign-in drops the action and a failed one is shown as a toast.
 */
public abstract class DefaultAuthenticatee implements UserAuthorizer.Authenticatee {

  // Private, so that inner subclasses passing an outer "activity" to super() still compile.
  private final Activity activity;

  /**
   * The activity is used to show the toast when sign-in fails.
   */
  public DefaultAuthenticatee(Activity activity) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
  }

  /**
   * A declined sign-in quietly drops the action.
   */
  @Override
  public void onNotAuthenticated() {
  }

  @Override
  public void onAuthenticationError(Exception exception) {
    L.e("Authentication failed", exception);
    // Shows the failure as a toast on the activity.
    ErrorHelper.showToast(activity, exception);
  }
}
