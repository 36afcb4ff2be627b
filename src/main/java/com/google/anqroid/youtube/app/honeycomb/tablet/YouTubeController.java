package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.honeycomb.ui.MenuHelperImpl;
import com.google.anqroid.youtube.core.utils.ExternalIntents;
import com.google.anqroid.youtube.coreicecream.Controller;
import com.google.anqroid.youtube.coreicecream.TabbedControllersActivity;

/**
 * A Controller that adds YouTube specific behaviors on top of the Controller
 * base implementation.
 */
public abstract class YouTubeController extends Controller {

    /**
     * Reference to the application from the activity.
     */
    protected final YouTubeApplication application;

    /**
     * Reference to navigation implementation.
     */
    protected final Navigation navigation;

    /**
     * YouTube options menu helper.
     */
    protected final MenuHelperImpl menuHelper;

    /**
     * Application preferences.
     */
    private final SharedPreferences preferences;

    /**
     * Terms of service dialog.
     */
    private Dialog tosDialog;

    /**
     * Every subclass shares one "youtube" preferences file and one menu helper per activity;
     * helpContext is passed through to the menu helper unchanged.
     */
    protected YouTubeController(YouTubeApplication application,
            Activity activity, Navigation navigation,
            Bundle arguments, String helpContext) {
        super(application, application.getAnalytics(), activity, arguments);

        this.application = application;
        this.navigation = navigation;
        this.menuHelper = new MenuHelperImpl(activity, navigation, helpContext);
        this.preferences = activity.getSharedPreferences("youtube",
                Context.MODE_PRIVATE);

    }

    /**
     * Sets a custom view on the action bar that takes the focus.
     */
    @Override
    protected void onCreate(View rootView, Bundle savedInstanceState) {
        super.onCreate(rootView, savedInstanceState);

        // The inflated view is only attached when the activity has an action bar; without one it
        // is discarded.
        View focusStealer =
                activity.getLayoutInflater().inflate(R.layout.action_bar_focus_stealer, null);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBar.LayoutParams params =
                    new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Placed at the right edge and vertically centered so it takes the focus without
            // shifting the other action bar items.
            actionBar.setCustomView(focusStealer, params);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // default search mode is based on orientation
        menuHelper.setSearchMode(getDefaultSearchMode());

        // show terms of service dialog if the terms have not been accepted yet
        if (!application.areTermsAccepted()) {
            // The dialog is built once and reused, so every later start shows the same instance
            // instead of stacking new ones.
            if (tosDialog == null) {
                tosDialog = createTosDialog();
            }
            tosDialog.show();
        }
    }

    @Override
    protected void onStop() {
        // Search is reset and the dialog dismissed on every stop, so a later start begins with the
        // default search mode and shows the dialog again if the terms are still not accepted.
        super.onStop();

        // ensure that the search view is not expanded on resume
        menuHelper.resetSearch();

        // hide terms of service dialog if it is showing
        if (tosDialog != null) {
            // Dismissing rather than discarding keeps the instance for the next onStart; a dismiss
            // is not a cancel, so the activity is not finished here.
            tosDialog.dismiss();
        }
    }

    @Override
    protected void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuHelper.onCreateMenu(menu);
    }

    /**
     * Creates and returns a {@link Dialog} to display the terms of service.
     *
     * @return Terms of service dialog.
     */
    private Dialog createTosDialog() {
        // Built against the activity, so the dialog lives and dies with that activity window.
        View tosView = activity.getLayoutInflater().inflate(R.layout.dialog_tos, null, false);
        AlertDialog tosDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tos_notification_title)
                .setView(tosView)
                .setPositiveButton(getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting only records the acceptance; the dialog closes itself
                                // through the button and is not shown on later starts.
                                application.onTermsAccepted();
                            }
                        })
                .setNegativeButton(getString(R.string.reject),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining, or cancelling with back, finishes the activity, so
                                // the app is never usable without accepting.
                                activity.finish();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .create();
        // Returning true consumes the key, so menu and search cannot open behind the dialog; every
        // other key, back included, still reaches the dialog.
        tosDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // consume the menu and search keys while the TOS dialog is showing
                return keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        return tosDialog;
    }

    @Override
    protected boolean onOptionsItemSelected(MenuItem item) {
        // An item the base class handled is reported handled; the menu helper is only consulted
        // for items the base class did not take.
        return super.onOptionsItemSelected(item) || menuHelper.onMenuItemSelected(item);
    }

    @Override
    protected boolean onSearchRequested() {
        // Returns false, which tells ControllerActivity not to launch the system search UI too.
        menuHelper.expandSearchView(true);
        return false;
    }

    /**
     * Subclasses may override this; onStart applies its result on every start, so orientation
     * changes take effect on the next start.
     */
    protected MenuHelperImpl.SearchMode getDefaultSearchMode() {
        // default search mode is based on orientation, if this activity is a tabbed activity then
        // return iconified in portrait mode, else in landscape mode and on non-tabbed activities
        // return expanded
        return activity instanceof TabbedControllersActivity
                && activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT
                        ? MenuHelperImpl.SearchMode.ICONIFIED
                        : MenuHelperImpl.SearchMode.EXPANDED;
    }

    @Override
    protected boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The user authorizer gets first claim on the result; only results it does not consume go
        // to the external intents handler, along with the saved account name, which may be null.
        if (!application.getUserAuthorizer().onActivityResult(activity, requestCode, resultCode,
                intent)) {
            String username = preferences.getString("user_account", null);
            ExternalIntents.onActivityResult(activity, requestCode, resultCode, intent, username);
        }

        // Always reports the result as handled, whichever handler took it.
        return true;
    }

}
