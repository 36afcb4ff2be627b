/*
 * Hosts several Controller objects in one activity and forwards lifecycle, menu, dialog, key,
 * back, search and activity-result callbacks to whichever one is selected. Subclasses call
 * addController during onCreate. Each controller's content view is inflated once and kept in a
 * map, and selecting a controller swaps the activity's content view to that view and invalidates
 * the options menu. The started flag tracks whether the activity is between onStart and onStop, so
 * a newly selected controller is started only while the activity is visible. Saved state is stored
 * per controller under a key built from its list position, so controllers must be added in the
 * same order on every creation.
 */
package com.google.anqroid.youtube.coreicecream;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Activity that uses {@link Controller}s as a bridge between the UI and application logic.
 */
public abstract class ControllerActivity extends Activity {

  /**
   * Receives the forwarded callbacks and stays null until the first addController. All forwarding
   * methods except onStart and onCreateOptionsMenu use it without a null check, so at least one
   * controller must be added before the activity resumes.
   */
  private Controller selectedController;
  /**
   * Order of addition sets each controller's state key index and the index saved for the
   * selection.
   */
  private final List<Controller> controllers = new ArrayList<Controller>();
  /**
   * Only controllers with a non-negative content view id get an entry, so getView returns null for
   * the others.
   */
  private final Map<Controller, View> views = new HashMap<Controller, View>();
  private boolean started;
  private boolean upNavigationEnabled;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature must be requested before any content view is set, and addController sets
    // one later through selectController.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    // While this activity is in front, the volume keys adjust the music stream rather than the
    // ringer.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  protected void addController(Controller controller, Bundle savedInstanceState) {
    Preconditions.checkNotNull(controller);
    View contentView = null;
    int contentViewId = controller.getContentViewId();
    // A negative id means the controller has no layout. It then gets a null view in onCreate, and
    // selecting it leaves the current content view in place.
    if (contentViewId >= 0) {
      contentView = getLayoutInflater().inflate(contentViewId, null);
      views.put(controller, contentView);
    }

    controllers.add(controller);
    Bundle savedControllerState = null;
    if (savedInstanceState != null) {
      // The index is the controller's position after the add. For example, the third controller
      // added reads the bundle saved under controller_state_2.
      int controllerIndex = controllers.size() - 1;
      savedControllerState = savedInstanceState.getBundle(CONTROLLER_STATE_PREFIX + controllerIndex);
    }
    // The bundle passed here also holds the view hierarchy state under controller_ui_state, which
    // onRestoreInstanceState applies to the view separately.
    controller.onCreate(contentView, savedControllerState);
    // The first controller added becomes selected automatically. This call dispatches to any
    // subclass override of selectController.
    if (controllers.size() == 1) {
      selectController(controller);
    }
  }

  protected final View getView(Controller controller) {
    return views.get(controller);
  }

  protected void selectController(Controller controller) {
    Preconditions.checkNotNull(controller);
    Preconditions.checkArgument(controllers.contains(controller));
    // Reselecting the current controller does nothing. Only a started controller is stopped.
    if (controller != selectedController) {
      if (selectedController != null && started) {
        selectedController.onStop();
      }
      selectedController = controller;
      // Forces the options menu to be rebuilt for the newly selected controller.
      invalidateOptionsMenu();
      View view = views.get(selectedController);
      if (view != null) {
        setContentView(view);
      }
      if (started) {
        selectedController.onStart();
      }
    }
  }

  protected void selectControllerFromExtras(Bundle extras) {
    if (extras != null) {
      int index = extras.getInt(SELECTED_CONTROLLER_INDEX, -1);
      // A missing index reads as -1. That value, or any out-of-range index, is ignored and leaves
      // the selection unchanged.
      if (index >= 0 && index < controllers.size()) {
        selectController(controllers.get(index));
      }
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    // selectController does not start a controller chosen before the activity started, so the
    // current one is started here exactly once.
    if (selectedController != null) {
      selectedController.onStart();
    }
    started = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    selectedController.onResume();
  }

  @Override
  protected final void onPause() {
    selectedController.onPause();
    super.onPause();
  }

  @Override
  protected final void onStop() {
    // Cleared before stopping, so a selection made from here on does not start another controller.
    started = false;
    selectedController.onStop();
    super.onStop();
  }

  @Override
  public final void onDestroy() {
    // Every added controller is destroyed, not just the selected one, because each was created in
    // addController.
    for (Controller controller : controllers) {
      controller.onDestroy();
    }
    super.onDestroy();
  }

  public final void enableUpNavigation(boolean upEnabled) {
    upNavigationEnabled = upEnabled;
    ActionBar actionBar = getActionBar();
    // The mask limits the change to the home-as-up bit and leaves other display options untouched.
    actionBar.setDisplayOptions(upEnabled ? ActionBar.DISPLAY_HOME_AS_UP : 0,
        ActionBar.DISPLAY_HOME_AS_UP);
  }

  @Override
  public final boolean onSearchRequested() {
    // The activity's search UI is launched only when the controller returns true. Otherwise the
    // method returns false and does nothing else.
    return selectedController.onSearchRequested() ? super.onSearchRequested() : false;
  }

  private static final String SELECTED_CONTROLLER_INDEX = "selected_controller_index";
  private static final String CONTROLLER_STATE_PREFIX = "controller_state_";
  private static final String CONTROLLER_UI_STATE = "controller_ui_state";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    for (int i = 0; i < controllers.size(); ++i){
      Controller controller = controllers.get(i);
      Bundle outControllerState = new Bundle();
      controller.onSaveInstanceState(outControllerState);

      SparseArray<Parcelable> outSparseArray = new SparseArray<Parcelable>();
      View view = views.get(controller);
      if (view != null) {
        view.saveHierarchyState(outSparseArray);
      }
      outControllerState.putSparseParcelableArray(CONTROLLER_UI_STATE, outSparseArray);

      outState.putBundle(CONTROLLER_STATE_PREFIX + i, outControllerState);
    }
    // The selection is saved as a list position so that restore can map it back to the controller
    // at the same position.
    outState.putInt(SELECTED_CONTROLLER_INDEX, controllers.indexOf(selectedController));
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    for (int i = 0; i < controllers.size(); ++i){
      Controller controller = controllers.get(i);
      // Relies on the controllers having been re-added in the same order as when the state was
      // saved.
      Bundle controllerInState = savedInstanceState.getBundle(CONTROLLER_STATE_PREFIX + i);
      controller.onRestoreInstanceState(controllerInState);

      SparseArray<Parcelable> inSparseArray = controllerInState.getSparseParcelableArray(CONTROLLER_UI_STATE);
      View view = views.get(controller);
      if (view != null) {
        view.restoreHierarchyState(inSparseArray);
      }
    }
    // Goes through the overridable selectController, so a subclass that tracks its own selection
    // can update it too.
    selectController(controllers.get(savedInstanceState.getInt(SELECTED_CONTROLLER_INDEX)));
  }

  @Override
  public final Dialog onCreateDialog(int id) {
    // No dialog is created while the activity is finishing.
    return isFinishing() ? null : selectedController.onCreateDialog(id);
  }

  @Override
  public final Dialog onCreateDialog(int id, Bundle args) {
    return isFinishing() ? null : selectedController.onCreateDialog(id, args);
  }

  @Override
  protected final void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    super.onPrepareDialog(id, dialog, args);
    selectedController.onPrepareDialog(id, dialog, args);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (selectedController != null) {
      selectedController.onCreateOptionsMenu(menu, getMenuInflater());
    }
    super.onCreateOptionsMenu(menu);
    // Returning true shows the menu even when the controller added no items.
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    selectedController.onPrepareOptionsMenu(menu);
    super.onPrepareOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item is handled here only when up navigation is enabled. Otherwise it reaches the
    // controller like any other item.
    if (item.getItemId() == android.R.id.home && upNavigationEnabled) {
      onUpPressed();
      return true;
    }
    return selectedController.onOptionsItemSelected(item);
  }

  @Override
  public void onOptionsMenuClosed(Menu menu) {
    selectedController.onOptionsMenuClosed(menu);
  }

  protected void onUpPressed() {
  }

  @Override
  public final void onBackPressed() {
    // A controller that returns true consumes the back press. Otherwise the default activity
    // behaviour runs.
    if (!selectedController.onBackPressed()) {
      super.onBackPressed();
    }
  }

  protected final Controller getSelectedController() {
    return selectedController;
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // The controller sees the key first, and the activity's default handling runs only when it
    // returns false.
    return selectedController.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    return selectedController.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
  }

  @Override
  protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the selected controller receives the result, and its return value is not used.
    selectedController.onActivityResult(requestCode, resultCode, data);
  }

  protected final void addPaddingForActionBar(Controller controller) {
    View view = getView(controller);
    TypedArray styledAttributes = getTheme().obtainStyledAttributes(
        new int[] { android.R.attr.actionBarSize });
    // Resolves the theme's action bar size in pixels, defaulting to 0. For example, a 56-pixel bar
    // added to 8 pixels of top padding gives 64.
    int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
    styledAttributes.recycle();
    // Requires the controller to have a content view. Each call adds the bar height to the top
    // padding again.
    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + actionBarHeight,
        view.getPaddingRight(), view.getPaddingBottom());
  }
}
