/*
 * Runs a single WatchController in a tablet activity, and its static factories build launch
 * intents whose extras come from WatchController's argument builders. When the launching intent
 * carries a data URI, newController adds it to the controller parameters under "intercepted_uri".
 * The controller reference kept by newController is then used by the lifecycle callbacks to
 * forward orientation changes and up-navigation.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.coreicecream.Controller;
import com.google.anqroid.youtube.coreicecream.SingleControllerActivity;

public class WatchActivity extends SingleControllerActivity {
    private WatchController controller;

    public static Intent createIntent(Context context, String videoId) {
        return new Intent(context, WatchActivity.class).putExtras(
                WatchController.createArguments(videoId));
    }
    
    public static Intent createIntent(Context context, String videoId,
            boolean authenticate) {
        return new Intent(context, WatchActivity.class).putExtras(
                WatchController.createArguments(videoId, authenticate));
    }
    
    public static Intent createFavoriteIntent(Context context, String videoId, Uri unfavoriteUri) {
        return new Intent(context, WatchActivity.class).putExtras(
                WatchController.createArgumentsForFavourite(videoId, unfavoriteUri));
    }
    
    public static Intent createPlaylistIntent(Context context, Uri playlistUri,
            int position, boolean authenticate) {
        return new Intent(context, WatchActivity.class).putExtras(
                WatchController.createArgumentsForPlaylist(playlistUri, position, authenticate));
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Android only accepts window feature requests before content is added, so this must come
        // before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstance);

        enableUpNavigation(true);
        addPaddingForActionBar(controller);
        // Action bar logo drawable resource
        getActionBar().setLogo(R.drawable.watch_logo);
    }

    @Override
    protected Controller newController(Bundle parameters) {
        YouTubeApplication application = (YouTubeApplication) getApplication();
        
        // The intent's data URI is passed along in addition to any extras.
        if (getIntent().getData() != null) {
            // Parameters can be null when no arguments were supplied, so a fresh Bundle is made to
            // keep the URI from being dropped.
            if (parameters == null) {
                parameters = new Bundle();
            }
            parameters.putParcelable("intercepted_uri",
                    getIntent().getData());
        }
        
        // Stored so later callbacks reach the same controller instance that is returned to the
        // base class.
        controller = new WatchController(application, this,
                new TabletNavigation(this), parameters);
        
        return controller;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape yields true; portrait and undefined orientations both report false.
        controller.onOrientationChanged(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onUpPressed() {
        // A false result means the controller did not consume the press, so the user is taken to
        // the home screen instead.
        if (!controller.onBackPressed()) {
            startActivity(HomeActivity.createIntent(this));
        }
    }
}
