/*
 * Lists the signed-in user's playlists and lets the user open, create or delete them. Loading
 * follows the authenticate-on-resume pattern: onResume authenticates, onAuthenticated fills the
 * paged list, and onStop empties it. A contextual menu on each row records the chosen playlist in
 * selectedPlaylist and opens a delete confirmation. Its yes button calls deleteSelectedPlaylist,
 * which authenticates again and sends the delete request. The options menu opens the create
 * dialog, and a created playlist is added straight to the adapter. Dialog ids 14 (delete), 18
 * (contextual menu) and 20 (create) sit alongside the sign-in dialog.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.app.adapter.StackPlaylistsAdapter;
import com.google.anqroid.youtube.app.ui.ContextualMenu;
import com.google.anqroid.youtube.app.ui.CreatePlaylistHelper;
import com.google.anqroid.youtube.app.ui.StackPlaylistsPagedViewHelper;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.GDataClient;
import com.google.anqroid.youtube.core.client.ImageClient;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.core.ui.PagedView;

/**
 * Activity showing authenticated user's playlists. Also handles create and
 * delete playlist actions.
 */
public class MyPlaylistsActivity extends YouTubeActivity implements
    UserAuthorizer.Authenticatee {

  private UserAuthorizer userAuthorizer;
  private Requester<GDataRequest, Page<Playlist>> playlistsRequester;
  private Requester<GDataRequest, Playlist> createPlaylistRequester;
  private Requester<GDataRequest, Void> deletePlaylistRequester;

  private StackPlaylistsAdapter playlistsAdapter;
  private StackPlaylistsPagedViewHelper playlistsHelper;

  /**
   * The playlist the delete dialog refers to; set by the contextual menu, saved in
   * onSaveInstanceState and restored in onCreate.
   */
  private Playlist selectedPlaylist;
  private ContextualMenu<Playlist> contextualMenu;

  private CreatePlaylistHelper createPlaylistHelper;
  private ImageClient imageClient;
  private GDataClient gdataClient;

  public static Intent createIntent(Context context) {
    return new Intent(context, MyPlaylistsActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Override
  protected void onConfiguration(YouTubeApplication app) {
    super.onConfiguration(app);
    userAuthorizer = app.getUserAuthorizer();
    Requesters requesters = app.getRequesters();
    playlistsRequester = requesters.getMyPlaylistsRequester();
    createPlaylistRequester = requesters.getCreatePlaylistRequester();
    deletePlaylistRequester = requesters.getDeletePlaylistRequester();
    gdataClient = app.getGDataClient();
    imageClient = app.getImageClient();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_playlists);

    setActionBarTitle(R.string.my_playlists);
    // A screen recreated with the delete dialog open asks about the playlist chosen before.
    if (savedInstanceState != null) {
      selectedPlaylist = (Playlist) savedInstanceState.getSerializable("selected_playlist");
    }

    createPlaylistHelper = new CreatePlaylistHelper(this, userAuthorizer,
        createPlaylistRequester);

    // The same 18 is handled in onOnCreateDialog, where this menu supplies its own dialog, so the
    // two values must stay equal.
    contextualMenu = new ContextualMenu<Playlist>(this, 18);
    // addItem returns the item's position, which the listener below compares against to recognize
    // delete.
    final int deletePlaylistItemPosition =
        contextualMenu.addItem(R.string.delete_playlist, R.drawable.ic_delete);
    contextualMenu.setOnItemSelectedListener(
        new ContextualMenu.OnItemSelectedListener<Playlist>() {
          @Override
          public boolean onItemSelected(int position, Playlist selectedItem) {
            // Recorded for any item before the check, so the delete dialog and the later delete
            // can read it.
            selectedPlaylist = selectedItem;
            boolean consumed;
            if (position == deletePlaylistItemPosition) {
              // Opens the confirmation that onOnCreateDialog builds under case 14.
              showDialog(14);
              consumed = true;
            } else {
              // Any other position is reported as not consumed.
              consumed = false;
            }
            return consumed;
          }
        });

    playlistsAdapter = new StackPlaylistsAdapter(this, contextualMenu);
    PagedView playlistsView = (PagedView) findViewById(R.id.playlist_list);
    playlistsHelper = new StackPlaylistsPagedViewHelper(this, playlistsView, playlistsAdapter,
        playlistsRequester, gdataClient, imageClient);

    playlistsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's playlist comes from the adapter at that position and opens by its
        // content URI.
        Playlist playlist = playlistsAdapter.getItem(position);
        getNavigation().toPlaylist(playlist.contentUri, true);
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.my_playlists, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;
    // Playlist creation is logged to analytics before its dialog opens; every other item goes to
    // the superclass.
    if (item.getItemId() == R.id.create_playlist) {
      getAnalytics().trackEvent("CreatePlaylist");
      showDialog(20);
      consumed = true;
    } else {
      consumed = super.onOptionsItemSelected(item);
    }
    return consumed;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored so a recreated activity still knows which playlist a pending delete refers to;
    // putSerializable requires Playlist to be Serializable.
    outState.putSerializable("selected_playlist", selectedPlaylist);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Empties the list on stop; the next resume's authentication loads it again.
    playlistsHelper.initEmpty();
  }

  @Override
  protected void onResume() {
    super.onResume();
    userAuthorizer.authenticate(this, this);
  }

  /** {@link Authenticatee} */
  @Override
  public void onAuthenticated(UserAuth userAuth) {
    // The helper gets the UserAuth itself as well as the request built from it.
    playlistsHelper.init(userAuth, GDataRequests.getMyPlaylistsRequest(userAuth));
  }

  @Override
  public void onNotAuthenticated() {
    finish();
  }

  @Override
  public void onAuthenticationError(Exception e) {
    finish();
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case UserAuthorizer.DIALOG_SIGN_IN:
        dialog = userAuthorizer.onCreateDialog(this);
        break;
      case 18:
        dialog = contextualMenu.onCreateDialog();
        break;
      case 14:
        // The yes and no buttons share this listener; only the positive button deletes.
        DialogInterface.OnClickListener buttonClickListener =
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int button) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
              deleteSelectedPlaylist();
            }
          }
        };
        // The title is set here for the first showing; Android keeps a dialog shown through
        // showDialog and reuses it, which is why onPrepareDialog sets the title again for later
        // playlists.
        dialog = new AlertDialog.Builder(this)
            .setTitle(String.format(getString(R.string.delete_playlist_title),
                selectedPlaylist.title))
            .setMessage(R.string.delete_playlist_message)
            .setPositiveButton(android.R.string.yes, buttonClickListener)
            .setNegativeButton(android.R.string.no, buttonClickListener)
            .create();
        break;
      case 20:
        dialog = createPlaylistHelper.onCreateDialog(
            new CreatePlaylistHelper.OnPlaylistCreatedListener() {
          @Override
          public void onCreate(Playlist playlist) {
            // A newly created playlist goes straight into the adapter without reloading the feed.
            playlistsAdapter.add(playlist);
          }
        });
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    super.onPrepareDialog(id, dialog, args);
    switch (id) {
      case 14:
        // Retitles the reused delete dialog with whichever playlist is selected now.
        dialog.setTitle(String.format(getString(R.string.delete_playlist_title),
            selectedPlaylist.title));
        break;
      case 20:
        ((EditText) dialog.findViewById(R.id.name)).setText(null);
        break;
    }
  }

  private void deleteSelectedPlaylist() {
    // Captured now so the request and the callback use the confirmed playlist even if
    // selectedPlaylist changes before the response.
    final Playlist playlist = selectedPlaylist;
    // On success the playlist leaves the adapter and a long toast confirms it; on failure
    // ErrorHelper reports the exception as a toast.
    final ActivityCallback<GDataRequest, Void> deletePlaylistCallback = new ActivityCallback<
        GDataRequest, Void>(this, new Callback<GDataRequest, Void>() {
          @Override
          public void onResponse(GDataRequest request, Void response) {
            // Removes the playlist the delete was confirmed for, whatever is selected now.
            playlistsAdapter.remove(playlist);
            Toast.makeText(MyPlaylistsActivity.this, R.string.playlist_deleted,
                Toast.LENGTH_LONG).show();
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            ErrorHelper.showToast(MyPlaylistsActivity.this, exception);
          }
        });

    // Authenticates again before deleting so the request is built from a current UserAuth; only
    // onAuthenticated is overridden, so the other outcomes fall to DefaultAuthenticatee.
    userAuthorizer.authenticate(this, new DefaultAuthenticatee(this) {
      @Override
      public void onAuthenticated(UserAuth userAuth) {
        // The delete targets the playlist's edit URI, not the content URI used for opening it.
        GDataRequest deletePlaylistRequest = GDataRequests.getDeletePlaylistRequest(
            playlist.editUri, userAuth);
        deletePlaylistRequester.request(deletePlaylistRequest, deletePlaylistCallback);
      }
    });
  }

}
