package com.google.anqroid.youtube.coreicecream;

import android.os.Bundle;

/**
 * A {@link ControllerActivity} that hosts one {@link Controller}, created from the extras of the
 * intent that started the activity.
 */
public abstract class SingleControllerActivity extends ControllerActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // savedInstanceState is null on a first start; the controller is added only after the
    // activity's own onCreate has run.
    addController(newController(getIntent().getExtras()), savedInstanceState);
  }

  /**
   * Creates the activity's controller.
   *
   * @param launchArguments the extras of the starting intent; null when it has none
   */
  protected abstract Controller newController(Bundle launchArguments);
}
