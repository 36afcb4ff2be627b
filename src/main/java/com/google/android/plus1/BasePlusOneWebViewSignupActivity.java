package com.google.android.plus1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public abstract class BasePlusOneWebViewSignupActivity extends BasePlusOneWebSignupActivity {
    private boolean mWebViewShown;
    private Runnable mShowWebViewRunnable;
    private Handler mHandler;
    private boolean mSignupStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a handler to display the webview only after no new page has been loaded for a few
        // seconds.
        mHandler = new Handler(getMainLooper());
        // Runs at most once per activity instance, because mWebViewShown is never reset, so later
        // reloads never re-show the view or dismiss the dialog again.
        mShowWebViewRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mWebViewShown) {
                    mWebViewShown = true;
                    dismissProgressDialog();
                    showWebView();
                }
            }
        };
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Get the WebView and configure to show the signup page and display messages back
        WebView webview = getWebView();
        WebSettings settings = webview.getSettings();
        // The signup pages need JavaScript, and multiple-window support is what lets
        // onCreateWindow below see new-window requests.
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new MyWebChromeClient());

        // Request focus when the WebView is touched
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Focus is requested on both down and up so that text fields in the page can
                    // take keyboard input. Returning false leaves the event for the WebView to
                    // handle as usual.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // Discard cookies
        CookieSyncManager.createInstance(this);
        // Cookies are removed before any page loads, so each signup starts without a prior
        // session.
        CookieManager.getInstance().removeAllCookie();

        // Restart the signup process if we are reconstructing this activity.
        if (savedInstanceState == null ? false :
                savedInstanceState.getBoolean("signupStarted")) {
            // Only the flag survives recreation, not the page state, so the whole signup is
            // started again rather than resumed.
            if (Log.isLoggable("PlusOneActivity", Log.DEBUG)) {
                Log.d("PlusOneActivity", "Activity restarted; restarting signup process");
            }

            onSignupClicked();
        }
    }

    @Override
    protected void onSignupClicked() {
        mSignupStarted = true;
        super.onSignupClicked();
    }

    protected abstract WebView getWebView();

    protected abstract void showWebView();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("signupStarted", mSignupStarted);
    }

    /**
     * Displays an error message for an error that occurred in the WebView, and then exits this
     * activity.
     *
     * @param errorCode the error code.
     * @param message the error message.
     * @param failingUrl the URL that generated the error.
     */
    protected void displayErrorAndFinish(int errorCode, String message, String failingUrl) {
        // A null message finishes the activity silently with no toast.
        CharSequence errorMessage = getErrorMessage(errorCode, message, failingUrl);
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * @param errorCode the error that occurred.
     * @param message the error message.
     * @param failingUrl the URL that generated the error.
     * @return a CharSequence describing the error, or null if no error message should be displayed.
     */
    protected abstract CharSequence getErrorMessage(
            int errorCode, String message, String failingUrl);

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (Log.isLoggable("PlusOneActivity", Log.DEBUG)) {
                Log.d("PlusOneActivity", "WebView loading " + url);
            }

            // If the page is finished loading and then the process stalls for a second or
            // two, then we show the UI to the user.
            mHandler.removeCallbacks(mShowWebViewRunnable);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            mHandler.removeCallbacks(mShowWebViewRunnable);
            // The view is revealed only if no further page starts within 2000 ms after this one
            // finishes.
            mHandler.postDelayed(mShowWebViewRunnable, 2000);

            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String message,
                String failingUrl) {
            if (Log.isLoggable("PlusOneActivity", Log.ERROR)) {
                Log.e("PlusOneActivity", "SignupActivity received an error when opening "
                        + failingUrl + ": [" + errorCode + "] " + message);
            }

            // Any load error ends the activity, including errors from subresources the client
            // reports here.
            displayErrorAndFinish(errorCode, message, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // Matched as a prefix, so query parameters after "continue" reach
            // processSignupResultUriAndFinish. Returning true stops the WebView from trying to
            // load the custom scheme itself.
            if (url.startsWith("plusone://continue")) {
                processSignupResultUriAndFinish(Uri.parse(url));
                return true;
            } else {
                return false;
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                Message resultMsg) {
            // Only user-initiated popups are handled, and the link under the touch is opened in an
            // external app. Script-opened windows are ignored.
            WebView.HitTestResult result =
                    userGesture ? view.getHitTestResult() : null;
            String data = result == null ? null : result.getExtra();
            if (data != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
                } catch (RuntimeException e) {
                    if (Log.isLoggable("PlusOneActivity", Log.ERROR)) {
                        Log.e("PlusOneActivity",
                                "Error starting browser for URL: " + data, e);
                    }
                }
            }
            // Returning false tells the WebView no new window was created, so resultMsg is never
            // sent.
            return false;
        }
    }
}
