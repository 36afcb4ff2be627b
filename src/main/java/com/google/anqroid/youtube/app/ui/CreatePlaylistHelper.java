/*
 * Builds a dialog that asks for a playlist name and a privacy choice, then creates the playlist in
 * two asynchronous steps. On OK the name is trimmed and empty names are dropped. Otherwise the
 * UserAuthorizer is asked to authenticate, and a CreatePlaylistAction carries the name, the
 * privacy flag and the listener through that step. Once authenticated, the action builds the
 * create request and sends it through the requester. The same action receives the result: on
 * success it notifies the listener and shows a toast, and on failure it logs the error and shows
 * an error toast.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.googlemobile.common.util.text.TextUtil;

/**
 * Helper class to create a simple create playlist dialog.
 */
public class CreatePlaylistHelper {
  private final Activity activity;
  private final UserAuthorizer userAuthorizer;
  private final Requester<GDataRequest, Playlist> createPlaylistRequester;

  /**
   * Constructor for a helper class to request playlist creation.
   * 
   * @param activity Activity used as a dialog context and for an implicit request context
   * @param userAuthorizer UserAuthorizer used to request auth info
   * @param createPlaylistRequester Requester used to create playlist
   */
  public CreatePlaylistHelper(Activity activity, UserAuthorizer userAuthorizer,
      Requester<GDataRequest, Playlist> createPlaylistRequester) {
    this.activity = activity;
    this.userAuthorizer = userAuthorizer;
    this.createPlaylistRequester = createPlaylistRequester;
  }

  /**
   * Create a dialog for creating playlists
   * 
   * @return A new Dialog (not shown yet)
   */
  public Dialog onCreateDialog(final OnPlaylistCreatedListener createListener) {
    View content = activity.getLayoutInflater().inflate(R.layout.create_playlist_dialog_content, null, false);
    final EditText name = (EditText) content.findViewById(R.id.name);
    final CheckBox isPrivate = (CheckBox) content.findViewById(R.id.private_checkbox);

    // One listener serves both buttons, but only the positive button does anything, so Cancel
    // makes no request.
    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          String nameString = name.getText().toString().trim();
          // A blank or whitespace-only name such as "   " trims to empty and no authentication or
          // request is started.
          if (TextUtil.isEmpty(nameString)) return;
          // The checkbox state and the trimmed name are read at click time and fixed in the
          // action, so later edits to the dialog views have no effect on this request.
          userAuthorizer.authenticate(activity, new CreatePlaylistAction(nameString, isPrivate.isChecked(), createListener));
        }
      }
    };

    return new AlertDialog.Builder(activity)
        .setTitle(R.string.create_playlist)
        .setView(content)
        .setPositiveButton(activity.getString(android.R.string.ok), l)
        .setNegativeButton(activity.getString(android.R.string.cancel), l)
        .create();
  }

  public interface OnPlaylistCreatedListener {
    void onCreate(Playlist playlist);
  }

  /**
   * Acts as both the authentication target and the request callback, so one object keeps the
   * inputs from the click until the response arrives.
   */
  private class CreatePlaylistAction extends DefaultAuthenticatee
      implements Callback<GDataRequest, Playlist> {
    private final String name;
    private final boolean isPrivate;
    private final OnPlaylistCreatedListener listener;

    public CreatePlaylistAction(String name, boolean isPrivate, OnPlaylistCreatedListener listener) {
      super(activity);
      this.name = name;
      this.isPrivate = isPrivate;
      this.listener = listener;
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
      GDataRequest request = GDataRequests.getCreatePlaylistRequest(name, isPrivate, userAuth);
      // The action is wrapped in an ActivityCallback tied to the activity, and its onResponse or
      // onError is reached through that wrapper.
      createPlaylistRequester.request(request, new ActivityCallback<GDataRequest, Playlist>(activity, this));
    }

    @Override
    public void onResponse(GDataRequest request, Playlist playlist) {
      // The listener given to onCreateDialog must be non-null by the time a playlist is created,
      // and it is called before the success toast appears.
      listener.onCreate(playlist);
      Toast.makeText(activity, R.string.create_playlist_succeeded, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      L.e("Error creating playlist", exception);
      ErrorHelper.showToast(activity, exception);
    }
  }
}
