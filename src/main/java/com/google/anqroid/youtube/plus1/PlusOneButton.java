package com.google.anqroid.youtube.plus1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.plus1.BasePlusOneButton;
import com.google.android.plus1.BasePlusOneSignupActivity;
import com.google.android.plus1.BasePlusOneStrings;
import com.google.android.plus1.PlusOne;
import com.google.android.plus1.PlusOneController;
import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.BaseApplication;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Util;

/**
 * Plus one button for plus oning YouTube videos
 */
public class PlusOneButton extends BasePlusOneButton implements UserAuthorizer.Authenticatee {

    /**
     * String resource IDs used to build the +1 annotation text.
     */
    private final static BasePlusOneStrings.PlusOneStringResources RESOURCES =
            new BasePlusOneStrings.PlusOneStringResources(R.string.plus_one_none,
                    R.string.plus_one_one, R.string.plus_one_more);

    private final FrameLayout iconContainer;
    private final ProgressBar progressBar;
    private final TextView textView;
    private UserAuthorizer userAuthorizer;
    private PlusOneClient plusOneClient;
    private Activity activity;

    /**
     * Creates a new instance of this Button with a context to an activity
     * @param context the context proxy to the activity
     */
    public PlusOneButton(Context context) {
        this(context, null);
    }

    /**
     * Creates a new instance of this Button
     *
     * @param context the context to use
     * @param attrs AttributeSet from which to read the view's attributes
     */
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Resources resources = context.getResources();
        // Each attribute below is read by index from the PlusOneButton styleable, with a resource
        // value as the default, and the array is recycled at the end.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PlusOneButton,
                0, R.style.PlusOneButton);
        iconContainer = new FrameLayout(context);
        int iconTopPadding = attributes.getDimensionPixelOffset(
                R.styleable.PlusOneButton_plusOneIconTopPadding,
                resources.getDimensionPixelOffset(R.dimen.plus_one_icon_top_padding));
        iconContainer.setPadding(0, iconTopPadding, 0, 0);
        iconContainer.setFocusable(false);
        addView(iconContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Add progress bar to icon container.
        boolean useInverseProgressBar = attributes.getBoolean(
                R.styleable.PlusOneButton_plusOneInverseProgressBar,
                resources.getBoolean(R.bool.plus_one_inverse_progress_bar));
        // The inverse style is for light backgrounds; the choice comes from an attribute or a
        // boolean resource.
        int progressBarStyle = useInverseProgressBar ? android.R.attr.progressBarStyleSmallInverse
                : android.R.attr.progressBarStyleSmall;
        // The progress bar is indeterminate and sits centered over the icon background; the show*
        // methods toggle its visibility.
        progressBar = new ProgressBar(context, null, progressBarStyle);
        progressBar.setFocusable(false);
        progressBar.setIndeterminate(true);
        iconContainer.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        textView = new TextView(context);
        textView.setFocusable(false);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        float textSize = attributes.getDimension(R.styleable.PlusOneButton_android_textSize,
                resources.getDimension(R.dimen.plus_one_text_size));
        // getDimension returns pixels, so the size is set in pixels to avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int lines = attributes.getInteger(R.styleable.PlusOneButton_android_lines,
                resources.getInteger(R.integer.plus_one_lines));
        textView.setLines(lines);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int startPadding = attributes.getDimensionPixelOffset(
                R.styleable.PlusOneButton_plusOneTextStartPadding,
                resources.getDimensionPixelOffset(R.dimen.plus_one_text_start_padding));
        // The start padding is applied as a left margin on the text, separating it from the icon.
        params.leftMargin = startPadding;
        addView(textView, params);

        attributes.recycle();
    }

    /**
     * Make the plus one string description for a plus one object
     *
     * @param plusOne the plus one object
     * @return a string representation of the plus one object
     */
    @Override
    protected CharSequence makeAnnotationString(PlusOne plusOne) {
        return BasePlusOneStrings.makeAnnotationString(getContext(), RESOURCES, plusOne);
    }

    /**
     * Generate an error string depending on whether the network is available.
     *
     * @param exception the exception that occurred
     * @param userClicked <code>true</code> if the user clicked the button
     */
    @Override
    protected String getErrorDescription(Exception exception, boolean userClicked) {
        // The error text depends only on network availability; the exception and userClicked are
        // not used.
        return getContext().getString(Util.isNetworkAvailable(activity)
                ? R.string.plus_one_error_online : R.string.plus_one_error_offline);
    }

    /**
     * Generate the string that is shown after the user clicks on the +1 button when the user
     * still needs to give permission for +1.
     *
     * @return the description string
     */
    @Override
    protected String getPermissionNeededDescription() {
        return getContext().getString(R.string.plus_one_permission_needed);
    }

    /**
     * Show an icon indicating that the plus one operation is in progress.
     */
    @Override
    protected void showProgressIcon() {
        iconContainer.setBackgroundResource(R.drawable.plus_one_progress);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Show an icon indicating that the plus one operation has taken place and has been on.
     */
    @Override
    protected void showOnIcon() {
        iconContainer.setBackgroundResource(R.drawable.plus_one_on);
        // The progress bar is INVISIBLE rather than GONE, so the icon container keeps its size
        // between states.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Show an icon indicating that the plus one operation has not taken place yet.
     */
    @Override
    protected void showOffIcon() {
        iconContainer.setBackgroundResource(R.drawable.plus_one_off);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Show an icon indicating that the plus one operation has encountered an error
     */
    @Override
    protected void showErrorIcon() {
        iconContainer.setBackgroundResource(R.drawable.plus_one_error);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Set the text of the +1.
     * @param text the text to set on the +1 button
     */
    @Override
    protected void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Initialize this button with an activity context and a plus one client to be used
     * @param activity the activity to use as the context
     * @param plusOneClient the client to use
     */
    public void init(Activity activity, PlusOneClient plusOneClient) {
        // init must run before setUri and before any username request, because activity,
        // userAuthorizer and plusOneClient are only set here.
        this.activity = Preconditions.checkNotNull(activity, "activity cannot be null");
        Application application = activity.getApplication();
        // The user authorizer comes from the application, so the activity must belong to a
        // BaseApplication.
        Preconditions.checkArgument(application instanceof BaseApplication, "activity is not a compatible activity");

        userAuthorizer = ((BaseApplication) application).getUserAuthorizer();
        this.plusOneClient = Preconditions.checkNotNull(plusOneClient, "plusOneClient cannot be null");
    }

    /**
     * Set the uri to the resource being plus oned.
     *
     * @param uri  the uri
     */
    public void setUri(Uri uri) {
        Preconditions.checkNotNull(uri, "uri cannot be null");
        // setUri starts the base button, which needs the activity passed to init.
        Preconditions.checkNotNull(activity, "setUri cannot be called before init is called");
        super.start(activity, uri);
    }

    /**
     * Fetch the users account without raising the authorize user dialog
     */
    @Override
    protected void peekUsernameAsync() {
        // Peeking looks up the current user without showing the sign-in dialog; the result arrives
        // through the Authenticatee callbacks.
        userAuthorizer.peek(this);
    }

    /**
     * Called when a user has been successfully authenticated. This implementation will notify the
     * base class of the valid user.
     *
     * @param userAuth the user auth
     */
    public void onAuthenticated(UserAuth userAuth) {
        gotUsername(userAuth.account);
    }

    /**
     * Called when the user is not signed in. This implementation will notify the plus one button
     * that the user is anonymous
     */
    public void onNotAuthenticated() {
        gotUsername(null);
    }

    /**
     * Called when a user could not be authenticated.
     * This implementation will notify the base plus one button that the user is anonymous
     */
    public void onAuthenticationError(Exception exception) {
        // An authentication failure is treated the same as being signed out, so the button falls
        // back to the anonymous user.
        onNotAuthenticated();
    }

    /**
     * Starts the user authorization process to get the user's account
     */
    @Override
    protected void getUsernameAsync() {
        userAuthorizer.authenticate(activity, this);
    }

    /**
     * Get the user's +1 controller
     *
     * @param account the account to get the +1 controller for
     * @return the user's +1 controller object or <code>null</code> if the account is not found
     */
    @Override
    protected PlusOneController getPlusOneController(String account) {
        return plusOneClient.getPlusOneController(account);
    }

    @Override
    protected Class<? extends BasePlusOneSignupActivity> getSignupActivityClass() {
        // Returning null means there is no signup activity; signUpForPlusOne does nothing.
        return null;
    }

    @Override
    protected void signUpForPlusOne() {
        // Nothing to do here.
    }
}
