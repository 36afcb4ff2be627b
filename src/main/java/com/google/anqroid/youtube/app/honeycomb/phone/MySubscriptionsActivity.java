/*
 * Shows the signed-in user's subscriptions in a paged list of avatars and opens the matching
 * screen when one is tapped. Like the favorites and playlists screens, it authenticates on each
 * onResume, loads the subscriptions feed in onAuthenticated, finishes when sign-in is refused or
 * fails, and empties the list in onStop. The tap handler picks the destination from the
 * subscription's type.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.AvatarSubscriptionsAdapter;
import com.google.anqroid.youtube.app.ui.AvatarSubscriptionPagedViewHelper;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;

/**
 * Activity showing list of user's subscriptions.
 */
public class MySubscriptionsActivity extends YouTubeActivity implements
    UserAuthorizer.Authenticatee {

  private UserAuthorizer userAuthorizer;
  private Requester<GDataRequest, Page<Subscription>> subscriptionsRequester;

  /**
   * Typed as the base helper; onCreate assigns the avatar helper built over this list's view and
   * adapter.
   */
  private PagedViewHelper<Subscription> subscriptionsHelper;

  private ImageClient imageClient;
  private GDataClient gdataClient;

  public static Intent createIntent(Context context) {
    return new Intent(context, MySubscriptionsActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Override
  protected void onConfiguration(YouTubeApplication app) {
    // onCreate and onResume depend on the fields set here, so this must run before them.
    super.onConfiguration(app);
    userAuthorizer = app.getUserAuthorizer();
    Requesters requesters = app.getRequesters();
    subscriptionsRequester = requesters.getMySubscriptionsRequester();
    gdataClient = app.getGDataClient();
    imageClient = app.getImageClient();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_subscriptions);

    setActionBarTitle(R.string.my_subscriptions);

    // Final so the click listener can read rows from the same adapter that is handed to the
    // helper.
    final AvatarSubscriptionsAdapter subscriptionsAdapter =
        new AvatarSubscriptionsAdapter(this);
    PagedView subscriptionsView = (PagedView) findViewById(R.id.subscription_list);
    this.subscriptionsHelper = new AvatarSubscriptionPagedViewHelper(this, subscriptionsView,
        subscriptionsAdapter, subscriptionsRequester, gdataClient, imageClient);

    subscriptionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The subscription is looked up in the adapter by the clicked position.
        Subscription subscription = subscriptionsAdapter.getItem(position);
        Navigation navigation = getNavigation();
        // CHANNEL, FAVORITES and USER all open the channel screen by title and edit URI and differ
        // only in the section shown: uploads, favorites or activity. PLAYLIST opens its uri, and
        // QUERY runs the search again by its title. Any other type does nothing.
        switch (subscription.type) {
          case CHANNEL:
            navigation.toChannel(subscription.title,
                R.id.content_uploads, subscription.editUri);
            break;
          case FAVORITES:
            navigation.toChannel(subscription.title, R.id.content_favorites,
                subscription.editUri);
            break;
          case PLAYLIST:
            // Uses uri rather than editUri, and passes false where the playlists screen passes
            // true.
            navigation.toPlaylist(subscription.uri, false);
            break;
          case QUERY:
            navigation.toSearch(subscription.title);
            break;
          case USER:
            navigation.toChannel(subscription.title,
                R.id.content_activity, subscription.editUri);
            break;
        }

      }
    });
  }
  @Override
  protected void onStop() {
    super.onStop();
    // Emptied on stop; the next resume's authentication loads it again.
    subscriptionsHelper.initEmpty();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The activity is its own Authenticatee, so the result arrives in the callbacks below.
    userAuthorizer.authenticate(this, this);
  }

  /** {@link Authenticatee} */
  @Override
  public void onAuthenticated(UserAuth userAuth) {
    // Builds the subscriptions request from this UserAuth each time authentication succeeds.
    subscriptionsHelper.init(GDataRequests.getMySubscriptionsRequest(userAuth));
  }

  @Override
  public void onNotAuthenticated() {
    // The list needs a signed-in user, so the screen closes on refusal as well as on error.
    finish();
  }

  @Override
  public void onAuthenticationError(Exception e) {
    finish();
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    // Only the sign-in dialog is known here; any other id yields null.
    Dialog dialog = null;
    switch (id) {
      case UserAuthorizer.DIALOG_SIGN_IN:
        dialog = userAuthorizer.onCreateDialog(this);
        break;
    }
    return dialog;
  }

}
