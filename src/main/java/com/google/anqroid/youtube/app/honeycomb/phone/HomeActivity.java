package com.google.anqroid.youtube.app.honeycomb.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.anqroid.youtube.R;

/**
 * The phone's home: The Feed, the categories and the user's account, as tabs. Signing in or out
 * in the account tab reloads the feed.
 */
public class HomeActivity extends TabbedActivity implements AccountTab.Listener {

  private TheFeedTab theFeedTab;

  public static Intent createIntent(Context context) {
    // Clear-top pops whatever sits above a running home back down to it, so returning home never
    // stacks a second home.
    return new Intent(context, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home);
    setWorkspace(R.id.home_workspace);
    // Each tab binds to the workspace child at its index, so each is added as it is built.
    theFeedTab = new TheFeedTab(this);
    addTab(theFeedTab);
    addTab(new CategoriesTab(this));
    addTab(new AccountTab(this, this));
  }

  @Override
  protected boolean isTopLevel() {
    return true;
  }

  @Override
  public void onSignIn() {
    // Signing in and signing out both change what the feed holds, so each reloads it.
    theFeedTab.reinit();
  }

  @Override
  public void onSignOut() {
    theFeedTab.reinit();
  }
}
