/*
 * Shows a video's comments in a paged list whose header holds a field for adding a comment, and
 * posts new comments once the user is authenticated. reset(Video) stores the current video and
 * picks one of three states: pages loaded from the video's comments URI, a "no comments" message,
 * or an empty list. Input arrives either inline through the field's editor action or, in dialog
 * mode, through a tap that authenticates and then asks the activity for a dialog. Each submitted
 * text becomes an AddCommentVideoAction, which sends the add-comment request after authentication
 * and on success puts the comment at the top of the adapter. The constructor builds the header and
 * pager, so it must run before reset or any posting.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.adapter.CommentListAdapter;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.Comment;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.DefaultAuthenticatee;
import com.google.anqroid.youtube.core.ui.PagedListView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.net.HttpURLConnection;

/**
 * Acts as the field's click listener in dialog mode or as its editor-action listener in inline
 * mode, never both, depending on the constructor flag.
 */
public class WatchCommentsHelper implements View.OnClickListener, TextView.OnEditorActionListener {

  private final Activity activity;
  private final Requester<GDataRequest, Page<Comment>> commentsRequester;
  /**
   * Null before the first reset and after reset(); each AddCommentVideoAction copies it when
   * created and compares against it when its post succeeds.
   */
  private Video video;
  private final PagedViewHelper<Comment> commentsHelper;
  private final Requester<GDataRequest, Comment> addCommentRequester;
  private final UserAuthorizer userAuthorizer;
  private final Analytics analytics;
  private final EditText commentEdit;
  private final PagedListView comments;
  private final CommentListAdapter commentsAdapter;

  public WatchCommentsHelper(Activity activity, PagedListView comments, Requesters requesters,
      UserAuthorizer userAuthorizer, Analytics analytics, boolean useCommentDialog) {
    // Every dependency except the list view is null-checked here, so a missing requester fails at
    // construction rather than on first use.
    this.activity = Preconditions.checkNotNull(activity);
    this.commentsRequester = Preconditions.checkNotNull(requesters.getCommentsRequester());
    this.addCommentRequester = Preconditions.checkNotNull(requesters.getAddCommentRequester());
    this.userAuthorizer = Preconditions.checkNotNull(userAuthorizer);
    this.analytics = Preconditions.checkNotNull(analytics);
    this.comments = comments;

    // The list is passed as parent only for layout parameters; the header is attached by
    // addHeaderView below.
    View commentsHeader = activity.getLayoutInflater()
        .inflate(R.layout.watch_comments_h, comments, false);
    commentEdit = (EditText) commentsHeader.findViewById(R.id.add_comment);
    if (useCommentDialog) {
      // Clicking the comment field pops up a dialog instead of editing inline. It takes no
      // focus, or the first tap would only focus it.
      commentEdit.setOnClickListener(this);      
      commentEdit.setFocusable(false);
    } else {
      commentEdit.setOnEditorActionListener(this);      
      // Hide soft keyboard when the comment field loses focus
      commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager)
                WatchCommentsHelper.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(), 0);
          }
        }
      });
    }
    comments.addHeaderView(commentsHeader);
    
    this.commentsAdapter = new CommentListAdapter(activity);
    this.commentsHelper = new PagedViewHelper<Comment>(activity, comments, commentsAdapter,
        commentsRequester);
  }

  /**
   * Equivalent to reset(null): hides the field and shows an empty list.
   */
  public void reset() {
    reset(null);
  }

  public void reset(Video video) {
    this.video = video;
    if (video != null) {
      // A video without a comments URI cannot be commented on, so the field is hidden and a fixed
      // message replaces the list.
      if (video.commentsUri != null) {
        commentEdit.setVisibility(View.VISIBLE);
        commentsHelper.init(GDataRequests.getCommentsRequest(video.commentsUri));
      } else {
        commentEdit.setVisibility(View.GONE);
        comments.showEmpty(activity.getString(R.string.watch_no_comments));
      }
    } else {
      commentEdit.setVisibility(View.GONE);
      commentsHelper.initEmpty();
    }
  }

  /**
   * Builds a new dialog on each call; its listeners capture this call's edit box, so text typed
   * there is separate from the inline field.
   */
  public Dialog onCreateDialog() {
    // Alert dialog to take user input for comments
    // Set up the input
    final EditText editBox = (EditText) activity.getLayoutInflater()
        .inflate(R.layout.add_comment, null, false);

    // Set the dialog title
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.watch_add_comment)
        // Set up the buttons
        .setPositiveButton(activity.getString(R.string.watch_post),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                String comment = editBox.getText().toString();
                // Whitespace-only text posts nothing, and the box keeps its text because it is
                // cleared only after a post is started.
                if (!TextUtils.isEmpty(comment.trim())) {
                  // Unlike the inline path, posting from the dialog goes through peek instead of
                  // authenticate.
                  userAuthorizer.peek(new AddCommentVideoAction(comment));
                  editBox.setText(null);
                }
              }
            })
        .setNegativeButton(activity.getString(android.R.string.cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                editBox.setText(null);
              }
            })
        .create();

    // Set inner padding
    dialog.setView(editBox, 5, 5, 5, 5);

    // Show soft keyboard automatically when dialog opens
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        editBox.requestFocus();
        InputMethodManager imm = (InputMethodManager)
            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.showSoftInput(editBox, InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });
    
    return dialog;
  }

  /**
   * One instance per submitted comment: it holds the text and target video, reacts to
   * authentication, then serves as the callback of the request it sends.
   */
  private class AddCommentVideoAction extends DefaultAuthenticatee
      implements Callback<GDataRequest, Comment> {

    private final String comment;
    private final Video video;

    public AddCommentVideoAction(String comment) {
      super(WatchCommentsHelper.this.activity);
      this.comment = comment;
      this.video = WatchCommentsHelper.this.video;
      // Counted at construction, so the event is tracked even if authentication or the post later
      // fails.
      analytics.trackEvent("Comment");
    }

    @Override
    public void onAuthenticated(UserAuth auth) {
      // Posts to the video the comment was written for, kept when the comment was made, so a reset
      // while authentication is pending does not redirect it to another video or to none.
      addCommentRequester.request(
          GDataRequests.getAddCommentRequest(video.commentsUri, auth, comment),
          new ActivityCallback<GDataRequest, Comment>(
            WatchCommentsHelper.this.activity, this));
    }

    @Override
    public void onError(GDataRequest request, Exception ex) {
      // A 403 response gets its own message; any other failure, including a null exception, gets
      // the generic error.
      if (ex != null && ErrorHelper.isHttpException(ex, HttpURLConnection.HTTP_FORBIDDEN)) {
        ErrorHelper.showToast(
            WatchCommentsHelper.this.activity, R.string.watch_add_comment_forbidden);
      } else {
        ErrorHelper.showToast(
            WatchCommentsHelper.this.activity, R.string.watch_add_comment_error);
      }
    }

    @Override
    public void onResponse(GDataRequest request, Comment comment) {
      Toast.makeText(WatchCommentsHelper.this.activity, R.string.watch_add_comment_success,
          Toast.LENGTH_SHORT).show();
      // The posted comment is put at the top of the list locally rather than reloading the pages,
      // while the list is still that of its video.
      if (video == WatchCommentsHelper.this.video) {
        // Identity comparison: after a reset to a different video, or to none, the success toast
        // still shows but the list is left alone.
        commentsAdapter.insert(0, comment);
      }
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // The soft keyboard's send action comes with a null event. It, or any key event, submits the
    // text, then clears and unfocuses the field; losing focus hides the keyboard.
    if (event != null || actionId == EditorInfo.IME_ACTION_SEND) {
      String comment = commentEdit.getText().toString();
      if (!TextUtils.isEmpty(comment.trim())) {
        // Empty or blank text skips the post, but the field is still cleared and unfocused below.
        userAuthorizer.authenticate(activity, new AddCommentVideoAction(comment));
      }
      
      commentEdit.setText(null);
      commentEdit.clearFocus();
      return true;
    }
    return false;
  }

  @Override
  public void onClick(View v) {
    // Authentication happens first; only on success is the activity asked for managed dialog 19,
    // so a user who declines sign-in never sees it.
    userAuthorizer.authenticate(activity, new DefaultAuthenticatee(activity) {
      @Override
      public void onAuthenticated(UserAuth auth) {
        activity.showDialog(19);
      }
    });
  }
}
