package com.google.android.plus1;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.IOException;

/**
 * A base widget class providing view viewing and controller management
 * functionality; should be used differently depending on the widget
 * implementation.
 */
public abstract class BasePlusOneButton extends LinearLayout {
  /**
   * Each call checks Log.isLoggable for the "PlusOneButton" tag first, so nothing is built into
   * the log buffer unless that level is enabled for the tag.
   */
  private static class PlusOneLog {
    public static void d(String message) {
        if (Log.isLoggable("PlusOneButton", Log.DEBUG)) {
          Log.d("PlusOneButton", message);
        }
    }

    public static void i(String message) {
      i(message, null);
    }

    public static void i(String message, Throwable throwable) {
        if (Log.isLoggable("PlusOneButton", Log.INFO)) {
          Log.i("PlusOneButton", message, throwable);
        }
    }

    public static void e(String message) {
      e(message, null);
    }

    public static void e(String message, Throwable throwable) {
        if (Log.isLoggable("PlusOneButton", Log.ERROR)) {
          Log.e("PlusOneButton", message, throwable);
        }
    }
  }

  /**
   * A ValueListener to learn about updates to account status.
   */
  private class PlusOneStatusListener implements PlusOneController.ValueListener<PlusOneStatus> {
    /**
     * Any fresh account status clears an earlier error, redraws, and lets a pending click go
     * ahead.
     */
    @Override
    public void onNewValue(PlusOneStatus value) {
      PlusOneLog.d("Received account status: " + value);
      mAccountStatus = value;
      mAccountStatusError = false;
      updateView();
      maybeContinueClick();
    }

    @Override
    public void onError(Exception e) {
      PlusOneLog.d("Error receiving account status: " + e.getMessage()
                + " (" + e.getClass().getSimpleName() + ")");
      if (mAccountStatus == null && !mAccountStatusError) {
        mAccountStatusError = true;
        handleException(e);
      }
    }
  }

  private final PlusOneController.ValueListener<PlusOneStatus> mAccountStatusListener =
      new PlusOneStatusListener();

  /**
   * A ValueListener to learn about updates to the +1 status of the resource.
   */
  private class PlusOneListener implements PlusOneController.ValueListener<PlusOne> {
    @Override
    public void onNewValue(PlusOne newPlusOne) {
      PlusOneLog.d("Received +1 data: " + newPlusOne);
      mPlusOneStatus = newPlusOne;
      mPlusOneStatusError = false;
      updateView();
      maybeContinueClick();
    }

    @Override
    public void onError(Exception e) {
      PlusOneLog.d("Error receiving +1 data: " + e.getMessage()
                + " (" + e.getClass().getSimpleName() + ")");
      if (mPlusOneStatus == null && !mPlusOneStatusError) {
        mPlusOneStatusError = true;
        handleException(e, true);
      }
    }
  }

  private final PlusOneController.ValueListener<PlusOne> mPlusOneStatusListener =
      new PlusOneListener();

  /**
   * A second click while one is pending is ignored; mClicked stays set until maybeContinueClick, a
   * null username or an error clears it.
   */
  private class MainOnClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      if (!mClicked) {
        mClicked = true;
        getUsernameAsync();
      }
    }
  }

  private final OnClickListener mMainOnClickListener = new MainOnClickListener();

  /**
   * Shown only in the error state; it rebuilds the controller for the current URI.
   */
  private class ResetOnClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      initPlusOne();
    }
  }

  private final OnClickListener mResetOnClickListener = new ResetOnClickListener();

  private Activity mActivity;
  private PlusOneStatus mAccountStatus;
  private PlusOne mPlusOneStatus;

  private Uri mUri;
  private PlusOneController mPlusOneController;
  private String mUsername;

  private boolean mClicked;
  private boolean mAccountStatusError;
  private boolean mPlusOneStatusError;
  /**
   * Set while an authorization request is open, so a repeated auth error does not start a second
   * request.
   */
  private boolean mAuthorizing;
  private String mError;

  public BasePlusOneButton(Context context) {
    this(context, null);
  }

  public BasePlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * A data context in which the widget operates.
   *
   * @param activity The activity hosting the widget, to be used as a callback from
   *   the authorization mechanism.
   * @param uri The URI identifying the +1able resource.
   */
  public void start(Activity activity, Uri uri) {
    Preconditions.checkNotNull(activity, "activity cannot be null");
    Preconditions.checkNotNull(uri, "uri cannot be null");
    mActivity = activity;
    if (!uri.equals(mUri)) {
      PlusOneLog.d("PlusOneButton received a new URI: " + uri);
      mUri = uri;
      initPlusOne();
    }
  }

  /**
   * Does nothing before start has supplied a URI; otherwise drops the controller and asks for the
   * username again.
   */
  private void initPlusOne() {
    if (mUri != null) {
      resetPlusOne(true);
      peekUsernameAsync();
    }
  }

  /**
   * This method must be called by a subclass for the +1 controller updates to continue happening. In turn,
   * it itself must be called by the implementation of <code>peekUsernameAsync()</code> and
   * <code>getUsernameAsync()</code> callbacks once the username is known.
   */
  protected final void gotUsername(String username) {
    Preconditions.checkNotNull(mUri, "gotUsername should not be called without calling start.");
    if (username == null) {
      if (mClicked) {
        mClicked = false;
        PlusOneLog.d("User NOT authenticated, click voided. Resetting +1 controller.");
      } else {
        PlusOneLog.d("User NOT authenticated. Resetting +1 controller.");
      }
    } else {
      PlusOneLog.d("User authenticated. Setting up +1 controller.");
    }
    setUpController(username);
  }

  /**
   * A controller is reused only if one exists for the same username, where null equals null;
   * otherwise it is released and a new one is fetched.
   */
  private void setUpController(String username) {
    if (mPlusOneController != null && Objects.equal(mUsername, username)) {
      PlusOneLog.d("Reusing current controller.");
      maybeContinueClick();
    } else {
      // Release any current controller before getting a new one.
      resetPlusOne(true);
      mUsername = username;
      mPlusOneController = getPlusOneController(username);
      // A failed lookup for a user falls back once to anonymous; a failed anonymous lookup ends
      // here, so the fallback cannot loop.
      if (mPlusOneController == null) {
        if (username == null) {
          // We've reverted to anonymous and there's still no controller, not much we can do here.
          PlusOneLog.e("can't get an anonymous controller, this button is dead.");
        } else {
          // Retry with the anonymous account.
          PlusOneLog.e("can't get controller for user, revert to anonymous.");
          gotUsername(null);
        }

      } else {
        addPlusOneListeners();
        updateView();
      }
    }
  }

  /**
   * Account status is only watched for a signed-in user; anonymous use watches the +1 data alone.
   */
  private void addPlusOneListeners() {
    mPlusOneController.addPlusOneListener(Sets.newHashSet(mUri), mPlusOneStatusListener);
    if (mUsername != null) {
      mPlusOneController.addAccountStatusListener(mAccountStatusListener);
    }
  }

  /**
   * Clears both values, their error flags and the error text, so the view goes back to progress
   * until new data arrives. refresh keeps the controller and only re-registers the listeners.
   */
  private void resetPlusOne(boolean alsoSetControllerNull) {
    if (mPlusOneController != null) {
      PlusOneLog.d("Resetting Controller.");
      mPlusOneController.removePlusOneListener(mPlusOneStatusListener);
      mPlusOneController.removeAccountStatusListener(mAccountStatusListener);
      mAccountStatus = null;
      mAccountStatusError = false;
      mError = null;
      mPlusOneStatus = null;
      mPlusOneStatusError = false;
    }
    if (alsoSetControllerNull) {
      mPlusOneController = null;
    }
  }

  private void refresh() {
    if (mUri != null) {
      resetPlusOne(false);
      addPlusOneListeners();
    }
  }

  /**
   * Error text takes priority over data; while +1 data is missing the button shows progress and
   * cannot be clicked.
   */
  private void updateView() {
    if (mError != null) {
      showErrorIcon();
      setText(mError);
      setOnClickListener(mResetOnClickListener);
    } else if (mPlusOneStatus == null) {
      showProgressIcon();
      setText(null);
      setOnClickListener(null);
    } else {
      if (mPlusOneStatus.value) {
        showOnIcon();
      } else {
        showOffIcon();
      }
      setText(makeAnnotationString(mPlusOneStatus));
      setOnClickListener(mMainOnClickListener);
    }
  }

  /**
   * A click finishes only once both account status and +1 data are present. On an earlier error it
   * refetches and waits; the click stays pending until the new values arrive.
   */
  private void maybeContinueClick() {
    if (mClicked) {
      PlusOneLog.d("Continuing click.");
      if (mAccountStatusError || mPlusOneStatusError) {
        PlusOneLog.d("Click continue pending: controller has failed getting +1 status objects; refetching");
        refresh();
        return;
      }

      if (mAccountStatus == null || mPlusOneStatus == null) {
        PlusOneLog.d("Click continue pending: +1 status objects are still on their way");
        return;
      }

      // Cleared before acting, so the toggle or signup runs once per click.
      mClicked = false;

      if (mAccountStatus.optedIntoPlusOne) {
        PlusOneLog.d("Click completed: user signed up for +1, toggling +1 status");
        togglePlusOne();
      } else {
        PlusOneLog.d("Click completed: asking user to sign up to +1");
        signUpForPlusOne();
      }
    }
  }

  /**
   * Sets the opposite of the current value; failures are shown even though the click is already
   * cleared.
   */
  private void togglePlusOne() {
    try {
      mPlusOneController.edit().setPlusOne(mUri, !mPlusOneStatus.value);
    } catch (IOException e) {
      handleException(e, true);
    } catch (PlusOneReader.PlusOneException e) {
      handleException(e, true);
    }
  }

  private void handleException(Exception exception) {
    handleException(exception, false);
  }

  /**
   * Auth errors go to their own handler. Other errors are shown only if a click is pending or
   * displayAlways is set; otherwise they are dropped.
   */
  private void handleException(Exception exception, boolean displayAlways) {
    if (exception instanceof ApiaryPlusOneApi.PlusOneAuthException) {
      handleAuthException((ApiaryPlusOneApi.PlusOneAuthException) exception);
    } else if (mClicked || displayAlways) {
      mError = getErrorDescription(exception, mClicked);
      if (mClicked) {
        PlusOneLog.d("Can't continue click: a non-authorization error has occurred. Click voided.");
        mClicked = false;
      }
      updateView();
    }
  }

  /**
   * With a pending click the user is asked to authorize, at most one request at a time. Without a
   * click, a signed-in button falls back to the anonymous controller.
   */
  private void handleAuthException(ApiaryPlusOneApi.PlusOneAuthException exception) {
    if (mClicked) {
      PlusOneLog.d("Click continue pending: needs user authorization to +1");
      if (mAuthorizing) {
        PlusOneLog.i("Already asked user to authorize +1, skipping.");
      } else {
        PlusOneLog.i("Asking user to authorize +1...");
        mAuthorizing = true;
        // On success the pending click is retried; on failure it is voided and the permission text
        // becomes the error.
        exception.resolve(mActivity, new PlusOneController.ValueListener<Void>() {
          @Override
          public void onNewValue(Void value) {
            mAuthorizing = false;
            PlusOneLog.i("+1 authorization successful.");
            maybeContinueClick();
          }

          @Override
          public void onError(final Exception e) {
            mAuthorizing = false;
            PlusOneLog.e("+1 authorization failed.", e);
            if (mClicked) {
              PlusOneLog.d("Can't continue click: user did not authorize +1");
              mClicked = false;
              mError = getPermissionNeededDescription();
            }
            updateView();
          }
        });
      }
    } else if (mUsername != null) {
      PlusOneLog.i("user has not authorized +1, using default controller.");
      setUpController(null);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Abstract methods

  /**
   * Looks up the user account without asking the user; the result is passed to
   * <code>gotUsername()</code>.
   */
  protected abstract void peekUsernameAsync();

  /**
   * Determine User account to use for +1es, through a dialog, for example.
   */
  protected abstract void getUsernameAsync();

  ////////////////////////////////////////////////////////////////////////////////
  // Signup helpers

  /**
   * <code>signUpForPlusOne()</code> implementation that directly opens the associated
   * signup activity.
   */
  protected void signUpForPlusOne() {
    mActivity.startActivity(BasePlusOneSignupActivity.makeIntent(
        mActivity, getSignupActivityClass(), mUsername, mUri));
  }

  protected abstract Class<? extends BasePlusOneSignupActivity> getSignupActivityClass();

  ////////////////////////////////////////////////////////////////////////////////
  // View manipulation methods

  /**
   * Builds the annotation text shown for the given +1 data.
   */
  protected abstract CharSequence makeAnnotationString(PlusOne value);

  /**
   * Returns the error text to display for the given exception.
   */
  protected abstract String getErrorDescription(Exception exception, boolean userClicked);

  /**
   * Returns the text telling the user that +1 needs their authorization.
   */
  protected abstract String getPermissionNeededDescription();

  /**
   * Set up the view to display progress; usually to display a progress icon.
   */
  protected abstract void showProgressIcon();

  /**
   * Set up the view to reflect the user state; usually to display an on or off +1 icon.
   */
  protected abstract void showOnIcon();
  protected abstract void showOffIcon();

  /**
   * Error state.
   */
  protected abstract void showErrorIcon();
  protected abstract void setText(CharSequence text);

  protected abstract PlusOneController getPlusOneController(String username);
}
