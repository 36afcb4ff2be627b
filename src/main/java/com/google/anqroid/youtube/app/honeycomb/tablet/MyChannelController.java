/*
 * Shows the signed-in user's channel as a sidebar of cards (uploads, favorites, playlists,
 * subscriptions), each backed by a paged grid helper that reads from a requester supplied by the
 * application. onStart asks the user authorizer to authenticate. A UserAuth fills the channel
 * header and loads the selected card, while failure sends the user home. Switching cards resets
 * the old card's helper and inits the new one with a GData request built from the stored UserAuth.
 * Long clicks in the uploads grid open a contextual action mode that deletes a finished upload
 * after a confirmation dialog, or cancels an in-progress transfer.
 */
package com.google.anqroid.youtube.app.honeycomb.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.PlaylistsAdapter;
import com.google.anqroid.youtube.app.adapter.SubscriptionsListAdapter;
import com.google.anqroid.youtube.app.adapter.UploadListAdapter;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.app.ui.CardLayoutHelper;
import com.google.anqroid.youtube.app.ui.ChannelHeaderHelper;
import com.google.anqroid.youtube.app.ui.SubscriptionPagedViewHelper;
import com.google.anqroid.youtube.app.ui.UploadPagedViewHelper;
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
import com.google.anqroid.youtube.core.transfer.Transfer;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.core.ui.PagedGridView;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;
import com.google.anqroid.youtube.core.utils.ExternalIntents;
import com.google.anqroid.youtube.core.utils.TimeUtil;

/**
 * Displays the user's channel.
 */
public class MyChannelController extends YouTubeController implements CardLayoutHelper.CardListener,
        UserAuthorizer.Authenticatee {

  /**
   * Sidebar list whose rows switch the visible card. Its selected card id drives onCardSelected
   * and onCardUnselected, and it is saved under "selected_tab_id".
   */
  private CardLayoutHelper sidebarHelper;
  private SubscriptionPagedViewHelper subscriptionsHelper;
  private PagedViewHelper<Playlist> playlistsHelper;
  private VideoPagedViewHelper favoritesHelper;
  private UploadPagedViewHelper uploadsHelper;
  private UploadListAdapter uploadsListAdapter;
  private ChannelHeaderHelper channelHeader;

  /**
   * One action-mode callback shared by the uploads helper's click handlers, the delete dialog and
   * onCardUnselected. Its selection fields hold the upload that a confirmed delete acts on.
   */
  private final UploadsActionModeCallback uploadsActionMode = new UploadsActionModeCallback();

  private UserAuthorizer userAuthorizer;
  /**
   * Null until onAuthenticated runs, and set back to null on any authentication failure.
   * onCardSelected does nothing while it is null, so card switches before sign-in load nothing.
   */
  private UserAuth userAuth;
  private Requester<GDataRequest, Void> deleteUploadRequester;
  private Playlist selectedPlaylist;
  private Analytics analytics;
  /**
   * Carried across recreation under "previous_tab_id".
   */
  private int previousCardId;
  
  public MyChannelController(YouTubeApplication application, Activity activity,
      Navigation navigation, Bundle savedInstanceState) {
    super(application, activity, navigation, savedInstanceState, "yt_your_channel");
  }
  
  @Override
  protected int getContentViewId() {
    return R.layout.my_channel;
  }
  
  @Override
  protected void onCreate(View root, Bundle savedInstanceState) {
    super.onCreate(root, savedInstanceState);
    Requesters requesters = application.getRequesters();
    deleteUploadRequester = requesters.getDeleteUploadRequester();
    userAuthorizer = application.getUserAuthorizer();
    analytics = application.getAnalytics();
    Requester<Uri, Bitmap> thumbnailRequester = requesters.getThumbnailRequester();
    Requester<Uri, Bitmap> avatarRequester = requesters.getAvatarRequester();
    Requester<GDataRequest, UserProfile> myUserProfileRequester =
        requesters.getMyProfileRequester();
    Requester<GDataRequest, Page<Video>> myUploadsRequester =
        requesters.getMyUploadsRequester();
    Requester<GDataRequest, Page<Video>> videosForUserRequester =
        requesters.getUploadsRequester();
    Requester<GDataRequest, Page<Event>> eventsRequester =
        requesters.getEventsRequester();
    Requester<GDataRequest, Page<Video>> myFavoritesRequester =
        requesters.getMyFavoritesRequester();
    Requester<GDataRequest,
        Page<Playlist>> myPlaylistsRequester =
        requesters.getMyPlaylistsRequester();
    Requester<GDataRequest, Bitmap> myPlaylistThumbnailRequester =
        requesters.getMyPlaylistThumbnailRequester();
    Requester<GDataRequest, Page<Subscription>> mySubscriptionsRequester =
        requesters.getMySubscriptionsRequester();
    Requester<GDataRequest, UserProfile> userProfileRequester =
        requesters.getUserProfileRequester();

    MusicClient musicClient = application.getMusicClient();

    // The header loads nothing until init(userAuth) is called in onAuthenticated, and it is
    // cleared again in onStop.
    channelHeader =
        new ChannelHeaderHelper(activity, root, myUserProfileRequester, avatarRequester);

    PagedGridView uploadsView = (PagedGridView) root.findViewById(R.id.my_uploads_view);
    uploadsListAdapter = UploadListAdapter.create(activity);
    // Anonymous subclass that routes clicks and long clicks through uploadsActionMode, so taps
    // change the selection while the mode is open.
    uploadsHelper = new UploadPagedViewHelper(activity, userAuthorizer, navigation, uploadsView,
        uploadsListAdapter, myUploadsRequester, thumbnailRequester, musicClient, analytics,
        Analytics.VideoCategory.Uploads) {
      
      @Override
      protected void onVideoClick(View view, com.google.anqroid.youtube.core.model.Video video,
          int position) {
        // While the mode is open, a tap moves the selection instead of opening the video.
        if (uploadsActionMode.isActive()) {
          uploadsActionMode.selectVideo(view, video);
        } else {
          super.onVideoClick(view, video, position);
        }
      }

      @Override
      protected boolean onVideoLongClick(View view,
          com.google.anqroid.youtube.core.model.Video video) {
        if (!uploadsActionMode.isActive()) {
          // The mode is started before selectVideo because selectVideo toggles deleteItem and
          // cancelItem, which are only set in onCreateActionMode.
          uploadsView.startActionMode(uploadsActionMode);
        }
        uploadsActionMode.selectVideo(view, video);
        // Returning true consumes the long click.
        return true;
      }
      
      private boolean onTransferLongClick(View view, Transfer transfer) {
        if (!uploadsActionMode.isActive()) {
          uploadsView.startActionMode(uploadsActionMode);
        }
        uploadsActionMode.selectTransfer(view, transfer);
        return true;
      }
      
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A non-null item means the row holds a real video, which the base helper handles.
        com.google.anqroid.youtube.core.model.Video video = uploadsListAdapter.getItem(position);
        if (video != null) {
          // The user long clicked on a real video
          return super.onItemLongClick(parent, view, position, id);
        }
        
        // A row without a video may hold a transfer. A transfer's finished video, if any, is
        // stored under "video" in its outputExtras.
        Transfer transfer = uploadsListAdapter.getTransfer(position);
        if (transfer != null) {
          com.google.anqroid.youtube.core.model.Video transferedVideo =
              (com.google.anqroid.youtube.core.model.Video) transfer.outputExtras.getSerializable("video");
          // A transfer with no "video" extra is still uploading, so only cancel applies. This path
          // passes a null video to selectVideo through selectTransfer.
          if ((transferedVideo == null)) {
            // The user long clicked on a transfer that hasn't finished yet
            // there is no finished video to operate on yet
            return onTransferLongClick(view, transfer);
          }
        }
        
        // No transfer here, or its upload has finished: the super handles it.
        return super.onItemLongClick(parent, view, position, id);
      }
      
      @Override
      public void onStatusChanged(Transfer transfer) {
        // Any completed transfer, not only the selected one, closes an open action mode before the
        // base handler updates the list.
        if (transfer.status == Transfer.Status.COMPLETED) {
          uploadsActionMode.maybeFinishUploadsActionMode();
        }
        super.onStatusChanged(transfer);
      }
      
      @Override
      public void onProgress(Transfer transfer) {
        // Same as a completed status. For example, 5000 of 5000 bytes closes the mode, but 4999 of
        // 5000 does not.
        if (transfer.bytesTransfered == transfer.bytesTotal) {
          uploadsActionMode.maybeFinishUploadsActionMode();          
        }
        super.onProgress(transfer);
      }
      
    };


    PagedGridView favoritesView = (PagedGridView) root.findViewById(R.id.my_favorites_view);
    // Favorites grid. Taps open the video through toWatchFavorite with its editUri instead of the
    // base helper's default click handling.
    favoritesHelper = new VideoPagedViewHelper(activity, navigation, favoritesView,
        VideoListAdapter.create(activity), myFavoritesRequester, thumbnailRequester,
        musicClient, true, analytics, Analytics.VideoCategory.Favorites) {
      @Override
      protected void onVideoClick(View view, com.google.anqroid.youtube.core.model.Video video,
          int position) {
        navigation.toWatchFavorite(video.id, video.editUri);
      }
    };

    PlaylistsAdapter playlistsAdapter = new PlaylistsAdapter(activity);
    PagedGridView playlistsView = (PagedGridView) root.findViewById(R.id.my_playlists_view);
    playlistsHelper = new PlaylistsPagedViewHelper(activity, navigation, playlistsView,
        playlistsAdapter, myPlaylistsRequester, myPlaylistThumbnailRequester);
    
    // Taps open the tapped playlist by its contentUri with the authenticate flag set.
    setPlaylistClickListener(playlistsView, playlistsAdapter);

    SubscriptionsListAdapter subscriptionsAdapter = new SubscriptionsListAdapter(activity);
    PagedGridView subscriptionsView =
        (PagedGridView) root.findViewById(R.id.my_subscriptions_view);
    subscriptionsHelper = new SubscriptionPagedViewHelper(activity, subscriptionsView,
        subscriptionsAdapter, mySubscriptionsRequester, videosForUserRequester,
        eventsRequester, userProfileRequester, avatarRequester);

    // Taps route by subscription type, see setSubscriptionClickListener.
    setSubscriptionClickListener(subscriptionsView, subscriptionsAdapter);

    // Start card precedence is saved state first, then the launch arguments, then uploads. For
    // example, a fresh launch whose arguments name the favorites card opens favorites, but after a
    // rotation the saved card wins.
    Bundle args = getArguments();
    
    int activeCard = R.id.my_uploads_view;
    if (savedInstanceState != null) {
      previousCardId = savedInstanceState.getInt("previous_tab_id");
      activeCard = savedInstanceState.getInt("selected_tab_id", activeCard);
      selectedPlaylist = (Playlist) savedInstanceState.getSerializable("selected_playlist");
      // Only the chosen upload is restored, not the action mode itself. A delete dialog rebuilt
      // after recreation still has a video to act on.
      uploadsActionMode.selectedVideo =
          (Video) savedInstanceState.getSerializable("selected_video");
    } else if (args != null) {
      activeCard = args.getInt("selected_tab_id", activeCard);
    }
    sidebarHelper = CardLayoutHelper.createCardLayoutHelper(
        (ListView) root.findViewById(R.id.my_channel_sidebar), R.layout.my_channel_sidebar_row,
        (FrameLayout) root.findViewById(R.id.my_channel_sidebar_cards), activeCard);
    // From here on, card changes call back into onCardSelected and onCardUnselected.
    sidebarHelper.setCardListener(this);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("previous_tab_id", previousCardId);
    outState.putInt("selected_tab_id", sidebarHelper.getSelectedCard());
    outState.putSerializable("selected_playlist", selectedPlaylist);
    // The delete dialog made again after a turn deletes the upload chosen before it.
    outState.putSerializable("selected_video", uploadsActionMode.selectedVideo);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Authenticates on every start because onStop reset the current card and the header. Content
    // is reloaded in onAuthenticated.
    onReset();
  }

  private void onReset() {
    // Passing this as the Authenticatee means the result arrives in onAuthenticated,
    // onNotAuthenticated or onAuthenticationError.
    userAuthorizer.authenticate(activity, this);
  }
  
  public void onAuthenticated(UserAuth userAuth) {
    this.userAuth = userAuth;
    channelHeader.init(userAuth);
    // Loads whichever card the sidebar currently shows: the restored or default card on the first
    // start, otherwise the last one chosen.
    onCardSelected(sidebarHelper.getSelectedCard());
  }

  public void onNotAuthenticated() {
    // Clearing userAuth stops onCardSelected from building requests with a stale auth.
    userAuth = null;
    navigation.toHome();
  }

  public void onAuthenticationError(Exception e) {
    userAuth = null;
    ErrorHelper.showToast(activity, e);
    navigation.toHome();
  }

  /**
   * Each card's helper is re-initialised with a fresh request built from userAuth. Ids not listed
   * are ignored.
   */
  public void onCardSelected(int id) {
    if (userAuth == null) {
      return;
    }

    switch (id) {
      case R.id.my_uploads_view:
        uploadsHelper.init(GDataRequests.getMyUploadsRequest(userAuth));
        break;
      case R.id.my_favorites_view:
        favoritesHelper.init(GDataRequests.getMyFavoritesRequest(userAuth));
        break;
      case R.id.my_playlists_view:
        playlistsHelper.init(GDataRequests.getMyPlaylistsRequest(userAuth, 23));
        break;
      case R.id.my_subscriptions_view:
         subscriptionsHelper.init(GDataRequests.getMySubscriptionsRequest(userAuth));
         break;
    }
  }

  /**
   * Undoes onCardSelected for the card being left. For uploads, the action mode is closed before
   * the helper is reset.
   */
  public void onCardUnselected(int id) {
    switch (id) {
      case R.id.my_uploads_view:
        uploadsActionMode.maybeFinishUploadsActionMode();
        uploadsHelper.reset();
        break;
      case R.id.my_favorites_view:
        favoritesHelper.reset();
        break;
      case R.id.my_playlists_view:
        playlistsHelper.reset();
        break;
      case R.id.my_subscriptions_view:
        subscriptionsHelper.reset();
        break;
    }
  }
  
  @Override
  protected void onStop() {
    // Mirrors onStart: the current card and header are reset here, and the next onStart
    // re-authenticates and reloads them.
    onCardUnselected(sidebarHelper.getSelectedCard());
    sidebarHelper.notifyDataSetInvalidated();
    channelHeader.reset();
    super.onStop();
  }
  
  @Override
  protected void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.my_channel, menu);
    // The upload item is dropped when ExternalIntents reports that upload is not available on this
    // device.
    if (!ExternalIntents.isUploadAvailable(activity)) {
      menu.removeItem(R.id.menu_upload);
    }
  }

  @Override
  protected boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_upload:
        analytics.trackEvent("Upload");
        // Only launches the picker. The picked video is not handled in this controller.
        ExternalIntents.startVideoPickerForUpload(activity);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case UserAuthorizer.DIALOG_SIGN_IN:
        // The sign-in dialog is built and owned by the user authorizer.
        return userAuthorizer.onCreateDialog(activity);

      case 13:
        // One listener serves both buttons. Only the positive button deletes, and the negative one
        // just lets the dialog close.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              uploadsActionMode.deleteSelectedVideo();
            }
          }
        };
        // The dialog does not name the video. The delete acts on whatever selectedVideo holds when
        // "yes" is pressed.
        return new AlertDialog.Builder(activity)
            .setTitle(R.string.delete_upload_dialog_title)
            .setMessage(R.string.delete_upload_dialog_message)
            .setPositiveButton(android.R.string.yes, onClickListener)
            .setNegativeButton(android.R.string.no, onClickListener).create();

      default:
        return null;
    }
  }

  private void setPlaylistClickListener(PagedView playlistsView, final PlaylistsAdapter adapter) {
    playlistsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Playlist playlist = adapter.getItem(position);
        // Opens the playlist's contentUri with the authenticate flag set.
        navigation.toPlaylist(playlist.contentUri, true);
      }
    });
  }

  private void setSubscriptionClickListener(PagedView subscriptionsView,
      final SubscriptionsListAdapter adapter) {
    subscriptionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        com.google.anqroid.youtube.core.model.Subscription subscription =
            adapter.getItem(position);
        // USER opens the activity card, CHANNEL opens uploads, FAVORITES opens the favorites card,
        // PLAYLIST opens the playlist by uri and QUERY searches for the title. Any other type does
        // nothing.
        switch (subscription.type) {
          case USER:
            // USER subscriptions open the channel on its activity card.
            navigation.toChannel(subscription.title, R.id.content_activity, subscription.editUri);
            break;
          case CHANNEL:
            navigation
                .toChannel(subscription.title, R.id.content_uploads, subscription.editUri);
            break;
          case FAVORITES:
            navigation.toChannel(subscription.title, R.id.content_favorites,
                subscription.editUri);
            break;
          case PLAYLIST:
            navigation.toPlaylist(subscription.uri, true);
            break;
          case QUERY:
            navigation.toSearch(subscription.title);
            break;
        }
      }
    });
  }

  /**
   * Holds one selection for the uploads action mode: either a finished video, which shows delete,
   * or an in-progress transfer, which shows cancel. mode is non-null exactly while the mode is
   * treated as active.
   */
  private class UploadsActionModeCallback implements ActionMode.Callback {

    private ActionMode mode;
    private MenuItem deleteItem;
    private MenuItem cancelItem;
    private com.google.anqroid.youtube.core.model.Video selectedVideo;
    private Transfer selectedTransfer;
    
    private View selectedView;
    
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // The mode is kept for setTitle and finish, and the two menu items are cached so selectVideo
      // can switch their visibility.
      this.mode = mode;
      mode.getMenuInflater().inflate(R.menu.my_channel_uploads_videos_actions, menu);
      deleteItem = menu.findItem(R.id.delete);
      cancelItem = menu.findItem(R.id.cancel); 
      return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
      // Removes the highlight from the last selected row and marks the mode inactive.
      // selectedVideo and selectedTransfer are left unchanged.
      selectedView.setSelected(false);
      this.mode = null;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {

        case R.id.delete:
          // deleteUploadRequester.request() is called if the user confirms
          // the dialog, see the onClickListener in onCreateDialog
          activity.showDialog(13);
          return true;
          
        case R.id.cancel:
          // Cancel only acts on a selected transfer. It removes the transfer from the uploads
          // helper and closes the mode. Otherwise false leaves the click unhandled.
          if (selectedTransfer != null) {
            uploadsHelper.removeTransfer(selectedTransfer);
            maybeFinishUploadsActionMode();
            return true;
          }
          return false;
          
        default:
          return false;
      }
    }
    
    public boolean isActive() {
      return mode != null;
    }
    
    public void selectVideo(View view, com.google.anqroid.youtube.core.model.Video video) {
      // The previous row is unhighlighted only when a different row is chosen. Re-selecting the
      // same view keeps it highlighted.
      if (selectedView != null && selectedView != view) {
        selectedView.setSelected(false);
      }

      // A null video marks a transfer selection. For example, selectTransfer passes null, which
      // hides delete and shows cancel.
      deleteItem.setVisible(video != null);
      cancelItem.setVisible(!(video != null));
      
      selectedVideo = video;
      selectedView = view;
      selectedView.setSelected(true);

      // The title and subtitle are set only for a real video, so a transfer selection keeps
      // whatever title the mode already had.
      if (mode != null && selectedVideo != null) {
        mode.setTitle(selectedVideo.title);
        mode.setSubtitle(
            TimeUtil.getTimeAgoString(selectedVideo.publishedDate, activity.getResources()));
      }
    }
    
    public void selectTransfer(View view, Transfer transfer) {
      // Reads the same "video" extra as onItemLongClick. A non-null value means the upload has
      // finished.
      com.google.anqroid.youtube.core.model.Video video =
          (com.google.anqroid.youtube.core.model.Video) transfer.outputExtras.getSerializable("video");
      if (video == null) {
        // Upload in progress, show the cancel icon
        selectedTransfer = transfer;
        selectVideo(view, video);
      } else {
        // Upload finished, finish the action mode
        selectedTransfer = null;
        maybeFinishUploadsActionMode();
      }
    }
    
    public void maybeFinishUploadsActionMode() {
      if (mode != null) {
        mode.finish();
        // mode is cleared at once rather than waiting for onDestroyActionMode, so isActive is
        // false right after this call and a second call does nothing.
        this.mode = null;
      }
    }

    public void deleteSelectedVideo() {
      // On success, onReset re-authenticates, which reloads the selected card without the deleted
      // upload, and then a toast confirms. Errors are shown as a toast.
      Callback<GDataRequest, Void> callback =
          new ActivityCallback<>(activity, new Callback<GDataRequest, Void>() {
            public void onResponse(GDataRequest request, Void response) {
              onReset();
              Toast.makeText(activity, R.string.upload_deleted, Toast.LENGTH_LONG).show();
            }
            public void onError(GDataRequest request, Exception e) {
              ErrorHelper.showToast(activity, e);
            }
          });
      // The upload is taken now, so a selection made while authentication runs does not change
      // which upload gets deleted; the mode then closes before the request goes out.
      final com.google.anqroid.youtube.core.model.Video video = selectedVideo;
      maybeFinishUploadsActionMode();
      // The delete request is built with a freshly authenticated UserAuth. Outcomes other than
      // success are left to DefaultAuthenticatee.
      userAuthorizer.authenticate(activity, new DefaultAuthenticatee(activity) {
        @Override
        public void onAuthenticated(UserAuth userAuth) {
          GDataRequest request =
              GDataRequests.getDeleteUploadRequest(video.editUri, userAuth);
          deleteUploadRequester.request(request, callback);
        }
      });
    }
  }

}
