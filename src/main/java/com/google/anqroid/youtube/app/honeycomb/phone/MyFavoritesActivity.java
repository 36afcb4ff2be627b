/*
 * Shows the signed-in user's favorite videos in a paged list and opens a tapped video as a
 * favorite. Each onResume asks the UserAuthorizer to authenticate, and onAuthenticated then loads
 * the favorites feed built for that user. If sign-in is refused or fails, the activity finishes.
 * onStop empties the list, so it fills again only after the next authentication.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;

/**
 * Activity showing user's favorited videos.
 */
public class MyFavoritesActivity extends YouTubeActivity implements
    UserAuthorizer.Authenticatee {

  /**
   * Created in onCreate, emptied in onStop and filled in onAuthenticated.
   */
  private VideoPagedViewHelper favoritesHelper;

  private UserAuthorizer userAuthorizer;
  private Requester<GDataRequest, Page<Video>> favoritesRequester;
  private MusicClient musicClient;
  private Requester<Uri, Bitmap> thumbnailRequester;

  public static Intent createIntent(Context context) {
    // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an instance already in the task and drop the
    // activities above it instead of stacking a second copy.
    return new Intent(context, MyFavoritesActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Override
  protected void onConfiguration(YouTubeApplication app) {
    // onCreate and onResume read these fields, so this must run before them.
    userAuthorizer = app.getUserAuthorizer();
    Requesters requesters = app.getRequesters();
    favoritesRequester = requesters.getMyFavoritesRequester();
    thumbnailRequester = requesters.getThumbnailRequester();
    musicClient = app.getMusicClient();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_favorites);

    setActionBarTitle(R.string.my_favorites);

    favoritesHelper = new VideoPagedViewHelper(this, getNavigation(),
        (PagedView) findViewById(R.id.video_list),
        VideoListAdapter.create(this),
        favoritesRequester,
        thumbnailRequester,
        musicClient,
        true, getAnalytics(), Analytics.VideoCategory.Favorites) {
      @Override
      protected void onVideoClick(View view, Video video, int index) {
        // Replaces the helper's click handling so the video opens through the favorite watch path,
        // carrying its edit URI as well as its id.
        MyFavoritesActivity.this.getNavigation().toWatchFavorite(video.id, video.editUri);
      }
    };

  }

  @Override
  protected void onStop() {
    super.onStop();
    // Empties the list on stop; it is loaded again only through the next resume's authentication.
    favoritesHelper.initEmpty();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume; this activity is itself the Authenticatee, so the result arrives in
    // the three callbacks below.
    userAuthorizer.authenticate(this, this);
  }

  /** {@link Authenticatee} */
  @Override
  public void onAuthenticated(UserAuth userAuth) {
    favoritesHelper.init(GDataRequests.getMyFavoritesRequest(userAuth));
  }

  @Override
  public void onNotAuthenticated() {
    // With no signed-in user there is nothing to show, so the screen closes, as it also does on an
    // authentication error.
    finish();
  }

  @Override
  public void onAuthenticationError(Exception e) {
    finish();
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    // Only the sign-in dialog is built here; any other id returns null.
    Dialog dialog = null;
    switch (id) {
      case UserAuthorizer.DIALOG_SIGN_IN:
        dialog = userAuthorizer.onCreateDialog(this);
        break;
    }
    return dialog;
  }

}
