package com.google.android.plus1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Base class for the +1 Browser sign-up Activity.
 */
public abstract class BasePlusOneBrowserSignupActivity extends BasePlusOneWebSignupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no username extra, the activity finishes at once instead of showing an empty
        // sign-up screen.
        if (!isFromActivity(getIntent())) {
            // Not launched from within the app; nothing to show.
            finish();
        }
    }

    /**
     * Determines if the given intent came from an in-app activity vs from an external
     * activity (ie browser) being forwarded into the in-app activity.
     * @param intent which is launching the activity
     * @return true if the intent came from within the in app activity; false otherwise
     */
    protected boolean isFromActivity(Intent intent) {
        // Only the in-app launch puts this extra on the intent. Its presence alone decides the
        // source, whatever its value.
        return intent.hasExtra("plusOneUsername");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // In-app intents replace the current one so getIntent() reflects them. Any other intent is
        // taken as the browser returning a sign-up result, which is processed and then finishes
        // the activity.
        if (isFromActivity(intent)) {
            setIntent(intent);
        } else {
            Uri uri = intent.getData();
            processSignupResultUriAndFinish(uri);
        }
    }
}
