/*
 * Extends WatchInfoHelper for layouts that have a separate plus-one panel. It moves the
 * like/dislike subpanel into the plus-one panel when the plus-one button is shown. It moves the
 * subpanel back into the channel button panel when the button is hidden. Layouts without any one
 * of the three views keep the base behaviour.
 */
package com.google.anqroid.youtube.app.honeycomb.phone;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.ui.WatchInfoHelper;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.player.Director;
import com.google.anqroid.youtube.core.ui.StatusHelper;
import com.google.anqroid.youtube.plus1.PlusOneClient;

public class PanelledWatchInfoHelper extends WatchInfoHelper {

  /**
   * This field and the next two may be null when the inflated layout lacks the id; both overrides
   * check for that first.
   */
  private final LinearLayout channelButtonPanel;
  private final LinearLayout plus1ButtonPanel;
  private final View likeDislikeSubpanel;

  public PanelledWatchInfoHelper(Activity activity, View watchView, Analytics analytics,
      Navigation navigation, Director director, Requesters requesters,
      StatusHelper.OnRetryListener onRetryListener, UserAuthorizer userAuthorizer,
      PlusOneClient plusOneClient) {
    super(activity, watchView, analytics, navigation, director, requesters, onRetryListener,
        userAuthorizer, plusOneClient);
    channelButtonPanel = (LinearLayout) watchView.findViewById(R.id.channel_button_panel);
    plus1ButtonPanel = (LinearLayout) watchView.findViewById(R.id.plusone_button_panel);
    likeDislikeSubpanel = watchView.findViewById(R.id.like_dislike_subpanel);
  }

  @Override
  protected void showPlusOneButton() {
    super.showPlusOneButton();
    if (plus1ButtonPanel == null || channelButtonPanel == null || likeDislikeSubpanel == null) {
      return;
    }
    // The visibility check makes repeated calls do nothing, so the subpanel is not moved twice;
    // adding a view that already has a parent throws IllegalStateException.
    if (plus1ButtonPanel.getVisibility() != View.VISIBLE) {
      plus1ButtonPanel.setVisibility(View.VISIBLE);
      // The subpanel is removed first because a view can belong to only one parent.
      channelButtonPanel.removeView(likeDislikeSubpanel);
      plus1ButtonPanel.addView(likeDislikeSubpanel);
    }
  }

  @Override
  protected void hidePlusOneButton() {
    super.hidePlusOneButton();
    if (plus1ButtonPanel == null || channelButtonPanel == null || likeDislikeSubpanel == null) {
      return;
    }
    // This mirrors showPlusOneButton: the move runs only on the change to GONE, and the subpanel
    // goes back into the channel button panel.
    if (plus1ButtonPanel.getVisibility() != View.GONE) {
      plus1ButtonPanel.setVisibility(View.GONE);
      plus1ButtonPanel.removeView(likeDislikeSubpanel);
      channelButtonPanel.addView(likeDislikeSubpanel);
    }
  }
}
