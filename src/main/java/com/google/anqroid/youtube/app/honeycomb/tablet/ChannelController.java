/*
 * Shows one user's channel on a tablet: a header, a sidebar of cards (uploads, favorites,
 * activity, playlists) and a subscribe menu button. Each card is backed by its own paged view
 * helper; the helper for the card being shown is started with a request for this channel and reset
 * when that card is left or the controller stops. The subscribe button always authenticates first,
 * and SubscriptionsAuthenticatee then either sends an unsubscribe request, when an unsubscribe URI
 * is known, or opens a dialog offering two kinds of subscription. The fields userAuth and
 * unsubscribeUri are shared by the authenticatee, the dialog click handler and the request
 * callbacks, and resetSubscriptionButton uses the menu item that onPrepareOptionsMenu captures.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.EventListAdapter;
import com.google.anqroid.youtube.app.adapter.PlaylistsAdapter;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.CardLayoutHelper;
import com.google.anqroid.youtube.app.ui.ChannelHeaderHelper;
import com.google.anqroid.youtube.app.ui.EventPagedViewHelper;
import com.google.anqroid.youtube.app.ui.VideoPagedViewHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.core.ui.PagedGridView;
import com.google.anqroid.youtube.core.ui.PagedListView;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;

import org.apache.http.client.HttpResponseException;

public class ChannelController extends YouTubeController implements
    DialogInterface.OnClickListener, CardLayoutHelper.CardListener {

  /**
   * Dialog id passed to activity.showDialog and dismissDialog and matched in onCreateDialog, whose
   * switch also handles UserAuthorizer.DIALOG_SIGN_IN, so the two ids must differ.
   */
  private static final int SUBSCRIPTION_OPTION_DIALOG = 12;

  /**
   * Both requesters are fetched once in the constructor, so they exist before onCreate and before
   * any menu press.
   */
  private final Requester<GDataRequest, Void> subscribeRequester;
  private final Requester<GDataRequest, Void> unsubscribeRequester;
  private UserAuthorizer userAuthorizer;

  private ChannelHeaderHelper channelHeader;
  private VideoPagedViewHelper uploadsHelper;
  private VideoPagedViewHelper favoritesHelper;
  private PagedViewHelper<Playlist> playlistsHelper;
  EventPagedViewHelper eventsHelper;

  /**
   * Set by SubscriptionsAuthenticatee.onAuthenticated before the subscription dialog is shown;
   * onClick builds both subscribe requests with it.
   */
  private UserAuth userAuth;
  /**
   * Non-null means the button offers unsubscribing: it picks the icon, the title and the action
   * after sign-in. It is read from the arguments and set to null after a successful unsubscribe.
   */
  private Uri unsubscribeUri;
  private String channelName;
  /**
   * The two dialog labels, each formatted with the channel name; their indices 0 and 1 are the
   * cases handled in onClick.
   */
  private String[] items;
  private MenuItem subscriptionButton;
  private Analytics analytics;
  private CardLayoutHelper sidebarHelper;
  private int previousCardId;
  private SubscriptionsAuthenticatee authenticatee;
  private Playlist selectedPlaylist;

  /**
   * Wrapped in an ActivityCallback by SubscriptionsAuthenticatee. On success it clears
   * unsubscribeUri, so the button switches to subscribe and the next press opens the dialog
   * instead.
   */
  private class UnsubscribeCallback implements Callback<GDataRequest, Void> {
    public void onError(GDataRequest request, Exception exception) {
      ErrorHelper.showToast(activity, exception);
    }

    public void onResponse(GDataRequest request, Void response) {
      Toast.makeText(activity, R.string.unsubscribed, Toast.LENGTH_LONG).show();
      unsubscribeUri = null;
      resetSubscriptionButton();
    }
  }

  private class SubscribeCallback implements Callback<GDataRequest, Void> {
    /**
     * Toast message chosen by onClick, which differs for activity and uploads subscriptions.
     */
    private final String text;

    public SubscribeCallback(String text) {
      this.text = text;
    }

    public void onResponse(GDataRequest request, Void response) {
      Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
      resetSubscriptionButton();
    }

    public void onError(GDataRequest request, Exception exception) {
      // An HTTP 400 reply is reported as already subscribed. Any other failure dismisses the
      // option dialog and shows the generic error toast.
      if (exception instanceof HttpResponseException
          && ((HttpResponseException) exception).getStatusCode() == 400) {
        String text = getString(R.string.toast_already_subscribed);
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
      } else {
        activity.dismissDialog(SUBSCRIPTION_OPTION_DIALOG);
        ErrorHelper.showToast(activity, exception);
      }
    }
  }

  /**
   * Passed to userAuthorizer.authenticate on each subscription button press; onAuthenticated
   * stores the auth and then decides between unsubscribing and showing the option dialog.
   */
  private class SubscriptionsAuthenticatee extends DefaultAuthenticatee {
    private final Callback<GDataRequest, Void> unsubscriberCallback;

    public SubscriptionsAuthenticatee(Activity activity) {
      super(activity);
      // Built once per authenticatee and reused for every unsubscribe request.
      unsubscriberCallback = new ActivityCallback<GDataRequest, Void>(activity,
          new UnsubscribeCallback());
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      ChannelController.this.userAuth = userAuth;
      if (unsubscribeUri != null) {
        unsubscribeRequester.request(GDataRequests.getUnsubscribeRequest(unsubscribeUri, userAuth),
            unsubscriberCallback);
      } else {
        ChannelController.this.activity.showDialog(SUBSCRIPTION_OPTION_DIALOG);
      }
    }
  }

  /**
   * With only a username, onCreate falls back to the uploads card and to no unsubscribe URI, so
   * the button starts as subscribe.
   */
  public static Bundle createArguments(String username) {
    Bundle arguments = new Bundle();
    arguments.putString("username", username);
    return arguments;
  }

  /**
   * Keys must match those read in onCreate. A non-null unsubscribeUri makes the menu offer
   * unsubscribing from the start.
   */
  public static Bundle createArguments(String username, int selectedCardId, Uri unsubscribeUri) {
    Bundle arguments = new Bundle();
    arguments.putString("username", username);
    arguments.putInt("selected_tab_id", selectedCardId);
    arguments.putParcelable("unsubscribe_uri", unsubscribeUri);
    return arguments;
  }

  public ChannelController(YouTubeApplication application, Activity activity,
      Navigation navigation, Bundle arguments) {
    super(application, activity, navigation, arguments, "yt_channel");

    Requesters requesters = application.getRequesters();
    subscribeRequester = requesters.getSubscribeRequester();
    unsubscribeRequester = requesters.getUnsubscribeRequester();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.channel;
  }

  @Override
  protected void onCreate(View view, Bundle savedInstanceState) {
    super.onCreate(view, savedInstanceState);

    activity.setTitle(R.string.channel_title);

    userAuthorizer = application.getUserAuthorizer();
    analytics = application.getAnalytics();
    Requesters requesters = application.getRequesters();

    Requester<GDataRequest, Video> videoRequester =
        requesters.getVideoRequester();
    Requester<GDataRequest, UserProfile> userProfileRequester =
        requesters.getUserProfileRequester();
    Requester<GDataRequest, Page<Video>> uploadsRequester =
        requesters.getUploadsRequester();
    Requester<Uri, Bitmap> thumbnailRequester = requesters.getThumbnailRequester();
    Requester<Uri, Bitmap> avatarRequester = requesters.getAvatarRequester();
    Requester<GDataRequest, Page<Video>> favoritesRequester =
        requesters.getFavoritesRequester();
    Requester<GDataRequest, Page<Event>> eventsRequester =
        requesters.getEventsRequester();
    Requester<GDataRequest,
        Page<Playlist>> playlistsRequester =
        requesters.getPlaylistsRequester();
    Requester<GDataRequest, Bitmap> playlistsThumbnailRequester =
        requesters.getPlaylistThumbnailRequester();

    MusicClient musicClient = application.getMusicClient();

    Bundle arguments = getArguments();
    // The username is used both for the dialog labels and for every feed request made in
    // onCardSelected.
    channelName = arguments.getString("username");
    unsubscribeUri = arguments.getParcelable("unsubscribe_uri");
    items = new String[2];
    items[0] = getString(R.string.channel_subscribe_item_1, channelName);
    items[1] = getString(R.string.channel_subscribe_item_2, channelName);

    channelHeader = new ChannelHeaderHelper(activity, view, userProfileRequester,
        avatarRequester);
    channelHeader.init(channelName);

    authenticatee = new SubscriptionsAuthenticatee(activity);

    // The selected card comes from saved state first, then from the arguments, and otherwise is
    // uploads. For example, after rotation while favorites is shown, the saved "selected_tab_id"
    // restores favorites.
    int selectedCardId = R.id.content_uploads;
    if (savedInstanceState != null) {
      previousCardId = savedInstanceState.getInt("previous_tab_id");
      selectedCardId = savedInstanceState.getInt("selected_tab_id", selectedCardId);
      selectedPlaylist = (Playlist) savedInstanceState.getSerializable("selected_playlist");
    } else {
      if (arguments != null) {
        selectedCardId = arguments.getInt("selected_tab_id", selectedCardId);
      }
    }

    // Each helper is bound to the view whose id is also its card id, and onCardSelected and
    // onCardUnselected switch on those same ids.
    uploadsHelper =
        new VideoPagedViewHelper(activity, navigation, (PagedGridView) view
            .findViewById(R.id.content_uploads), VideoListAdapter.create(activity),
            uploadsRequester, thumbnailRequester, musicClient, true, analytics,
            Analytics.VideoCategory.ChannelUploads);

    favoritesHelper =
        new VideoPagedViewHelper(activity, navigation, (PagedGridView) view
            .findViewById(R.id.content_favorites), VideoListAdapter.create(activity),
            favoritesRequester, thumbnailRequester, musicClient, true, analytics,
            Analytics.VideoCategory.ChannelFavorites);

    eventsHelper =
        new EventPagedViewHelper(activity, navigation, (PagedListView) view
            .findViewById(R.id.content_activity), new EventListAdapter(activity),
            eventsRequester, videoRequester, analytics,
            Analytics.VideoCategory.ChannelActivity);

    // Standard playlist browser
    PlaylistsAdapter adapter = new PlaylistsAdapter(activity);
    PagedGridView playlistsView = (PagedGridView) view.findViewById(R.id.content_playlists);
    playlistsHelper =
        new PlaylistsPagedViewHelper(activity, navigation, playlistsView, adapter,
             playlistsRequester, playlistsThumbnailRequester);
    setPlaylistClickListener(playlistsView, adapter);

    // The sidebar starts on selectedCardId. Registering this as the card listener routes card
    // changes to onCardSelected and onCardUnselected.
    sidebarHelper = CardLayoutHelper.createCardLayoutHelper((ListView) view
        .findViewById(R.id.sidebar), R.layout.sidebar_row, (FrameLayout) view
        .findViewById(R.id.content_frame), selectedCardId);
    sidebarHelper.setCardListener(this);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("previous_tab_id", previousCardId);
    // The current card is read from the sidebar rather than from a field, so it reflects the
    // user's last pick.
    outState.putInt("selected_tab_id", sidebarHelper.getSelectedCard());
    outState.putSerializable("selected_playlist", selectedPlaylist);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Loads the visible card's feed each time the controller starts; onStop resets it again.
    onCardSelected(sidebarHelper.getSelectedCard());
  }

  /**
   * Starts the matching helper with a request for this channel's feed. Ids other than the four
   * cards are ignored.
   */
  public void onCardSelected(int id) {
    switch (id) {
      case R.id.content_uploads:
        uploadsHelper.init(GDataRequests.getUploadsRequest(channelName));
        break;
      case R.id.content_favorites:
        favoritesHelper.init(GDataRequests.getFavoritesRequest(channelName));
        break;
      case R.id.content_activity:
        eventsHelper.init(GDataRequests.getEventsRequest(channelName));
        break;
      case R.id.content_playlists:
        playlistsHelper.init(GDataRequests.getPlaylistsRequest(channelName, 23));
        break;
    }
  }

  /**
   * Resets the helper of the card being left, so only the visible card keeps loaded content.
   */
  public void onCardUnselected(int id) {
    switch (id) {
      case R.id.content_uploads:
        uploadsHelper.reset();
        break;
      case R.id.content_favorites:
        favoritesHelper.reset();
        break;
      case R.id.content_activity:
        eventsHelper.reset();
        break;
      case R.id.content_playlists:
        playlistsHelper.reset();
        break;
    }
  }

  @Override
  protected void onStop() {
    // The current card is reset before super.onStop, mirroring onStart, and the sidebar adapter is
    // invalidated.
    onCardUnselected(sidebarHelper.getSelectedCard());
    sidebarHelper.notifyDataSetInvalidated();

    super.onStop();
  }

  @Override
  protected void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.channel_menu, menu);
  }

  @Override
  protected void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The menu item is kept so that request callbacks can later change its icon and title.
    subscriptionButton = menu.findItem(R.id.menu_channel_subscriptions);
    resetSubscriptionButton();
  }

  @Override
  protected boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.menu_channel_subscriptions:
        // Nothing is sent here. The outcome arrives in authenticatee.onAuthenticated, which either
        // unsubscribes or shows the option dialog.
        userAuthorizer.authenticate(activity, authenticatee);
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Requires subscriptionButton to have been set by onPrepareOptionsMenu.
   */
  private void resetSubscriptionButton() {
    subscriptionButton.setIcon(unsubscribeUri != null ? R.drawable.ic_menu_done_user
        : R.drawable.ic_menu_add_user);
    subscriptionButton.setTitle(unsubscribeUri != null ? R.string.title_menu_unsubscribe
        : R.string.title_menu_subscribe);
  }

  private void setPlaylistClickListener(PagedView playlistView, final PlaylistsAdapter adapter) {
    playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Playlist playlist = adapter.getItem(position);
        // Opens the tapped playlist through its content URI.
        navigation.toPlaylist(playlist.contentUri, false);
      }
    });
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;
    switch (id) {
      case SUBSCRIPTION_OPTION_DIALOG:
        // A checked index of -1 means no item starts selected, and passing this makes a tap call
        // onClick.
        dialog =
            new AlertDialog.Builder(activity).setTitle(getString(R.string.channel_subscribe_message))
                .setSingleChoiceItems(items, -1, this).create();
        break;
      case UserAuthorizer.DIALOG_SIGN_IN:
        // The sign-in dialog is built by the authorizer that triggered it.
        dialog = userAuthorizer.onCreateDialog(activity);
        break;
    }
    return dialog;
  }

  /**
   * Index 0 subscribes to the channel's activity and index 1 to its uploads. Each case logs an
   * analytics event, sends the request with the current userAuth, and cancels the dialog without
   * waiting for the reply, which SubscribeCallback reports by toast.
   */
  public void onClick(DialogInterface dialog, int item) {
    switch (item) {
      case 0:
        GDataRequest request = GDataRequests.getSubscribeToActivityRequest(channelName, userAuth);
        String text = getString(R.string.subscribed, channelName);
        analytics.trackEvent("SubscribeToActivity");
        subscribeRequester.request(request, new ActivityCallback<GDataRequest, Void>(activity,
            new SubscribeCallback(text)));
        dialog.cancel();
        break;
      case 1:
        request = GDataRequests.getSubscribeToUploadsRequest(channelName, userAuth);
        text = getString(R.string.subscribed_uploads, channelName);
        analytics.trackEvent("SubscribeToUploads");
        subscribeRequester.request(request, new ActivityCallback<GDataRequest, Void>(activity,
            new SubscribeCallback(text)));
        dialog.cancel();
        break;
    }
  }
}
