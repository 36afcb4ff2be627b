package com.google.anqroid.youtube.app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * A helper class to facilitate displaying the video toolbar.
 *
 * @param <T> the type of target the toolbar should act upon
 */
public class ToolbarHelper<T> {
  private View.OnClickListener onToolbarClickListener;
  private Dialog toolbarDialog;
  private T targetItem;

  
  /**
   * Sets up the specified view to show the toolbar when clicked.
   */
  public void attachToView(View view, T target) {
    // The target travels as the view's tag, so the shared listener can tell which item was
    // clicked.
    view.setOnClickListener(onToolbarClickListener);
    view.setTag(target);
  }
  
  /**
   * Clears the target before dismissing so no action applies to a stale item. Without a toolbar
   * dialog there is nothing to dismiss.
   */
  public void hideToolbar() {
    targetItem = null;
    if (toolbarDialog != null) {
      toolbarDialog.dismiss();
    }
  }
  
}
