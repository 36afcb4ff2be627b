package com.google.anqroid.youtube.app;

import android.content.res.Resources;

import com.google.anqroid.youtube.R;

/**
 * Which optional parts of the screens are on, as the app's resources set them.
 */
public class Config {

  private final Resources resources;

  public Config(Resources resources) {
    this.resources = resources;
  }

  /**
   * The flag is read on every call rather than cached. It comes from a boolean resource, so it
   * follows the resources this object was given.
   */
  public boolean enableLiveCategory() {
    return resources.getBoolean(R.bool.enable_live_category);
  }

  public boolean enableLiveTeaser() {
    return resources.getBoolean(R.bool.enable_live_teaser);
  }
}
