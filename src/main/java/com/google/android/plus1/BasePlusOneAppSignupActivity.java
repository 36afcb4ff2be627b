/*
 * On creation, asks the package manager for a launch intent for the other app's package and keeps
 * it in mLaunchPlusIntent. A failed lookup is only logged and leaves the field null. A constant
 * market-details intent for the same package is also kept.
 */
package com.google.android.plus1;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Base class for the +1 application sign-up Activity.
 */
public abstract class BasePlusOneAppSignupActivity extends BasePlusOneSignupActivity {
    private static final String TAG = "PlusOneActivity";
    private Intent mLaunchPlusIntent;
    private static final Intent DOWNLOAD_ES_INTENT = new Intent("android.intent.action.VIEW",
            Uri.parse("market://details?id=com.google.android.apps.plus"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // This lookup returns null, rather than throwing, when no launchable activity is found
            // for the package.
            mLaunchPlusIntent = this.getPackageManager().getLaunchIntentForPackage(
                    "com.google.android.apps.plus");
        } catch (Exception e) {
            if (e instanceof PackageManager.NameNotFoundException) {
                if (Log.isLoggable(TAG, Log.INFO)) {
                    Log.i(TAG, "Google+ app is not installed");
                }
            } else if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "Unexpected exception: " + e.toString());
            }
        }
    }
}
