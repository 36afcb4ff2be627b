/*
 * Sets up the action bar search widget according to a SearchMode each time the options menu is
 * built. onCreateMenu removes the search item in DISABLED, moves its SearchView into the action
 * bar's custom view in CUSTOM, and otherwise leaves an expandable menu item whose expand and
 * collapse events go to the registered listeners. setSearchMode stores the mode and invalidates
 * the menu, so a change takes effect on the next onCreateMenu. The query, expand and collapse
 * methods do nothing while searchView is null, which holds until a menu has been built with search
 * enabled.
 */
package com.google.anqroid.youtube.app.honeycomb.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.ui.MenuHelper;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.LinkedList;
import java.util.List;

/**
 * A Honeycomb-specific implementation of {@link MenuHelper}.
 */
public final class MenuHelperImpl extends MenuHelper {
  /**
   * Determines which of the search mechanism to show in the action bar.
   */
  public enum SearchMode {
    DISABLED,
    ICONIFIED,
    EXPANDED,
    CUSTOM
  }

  public interface OnSearchExpandListener {
    void onSearchExpanded();
    void onSearchCollapsed();
  }

  /**
   * ICONIFIED applies until setSearchMode is called.
   */
  private SearchMode searchMode = SearchMode.ICONIFIED;
  private final InternalOnSearchExpandListener internalOnSearchExpandListener =
      new InternalOnSearchExpandListener();
  /**
   * Listeners are only ever added here, and each is called in the order it was added.
   */
  private final List<OnSearchExpandListener> searchExpandListeners =
      new LinkedList<OnSearchExpandListener>();
  /**
   * Set only by onCreateMenu when search is not DISABLED; later DISABLED builds leave the old
   * values in place.
   */
  private MenuItem searchMenuItem;
  private SearchView searchView;

  /**
   * @deprecated Prefer to use the alternate constructor with a help context.
   */
  @Deprecated
  public MenuHelperImpl(Activity activity, Navigation navigation) {
    this(activity, navigation, null);
  }

  public MenuHelperImpl(Activity activity, Navigation navigation, String helpContext) {
    super(activity, navigation, helpContext);
  }

  @Override
  public boolean onCreateMenu(Menu menu) {
    super.onCreateMenu(menu);

    if (searchMode == SearchMode.DISABLED) {
      menu.removeItem(R.id.menu_search);
    } else {
      searchMenuItem = menu.findItem(R.id.menu_search);
      searchView = (SearchView) searchMenuItem.getActionView();
      // Binds the view to the searchable configuration of this activity's component, so submitted
      // queries follow that setup.
      SearchableInfo searchableInfo = ((SearchManager) activity.getSystemService(Context.SEARCH_SERVICE))
          .getSearchableInfo(activity.getComponentName());
      searchView.setSearchableInfo(searchableInfo);
      searchView.setQueryRefinementEnabled(true);
      
      // The view is read from the item before the item is removed, so it lives on in the action
      // bar; no expand listener is attached, so OnSearchExpandListeners are not called in this
      // mode.
      if (searchMode == SearchMode.CUSTOM) {
        // Remove the search menu item.
        menu.removeItem(R.id.menu_search);

        // Add the custom search view.
        ActionBar actionBar = activity.getActionBar();
        // Passing the same flag as value and mask turns on DISPLAY_SHOW_CUSTOM and leaves every
        // other display option as it was.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
            ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(searchView);
        searchView.setIconified(false);

        // The keyboard's search action submits the query, and the submit button is hidden.
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setSubmitButtonEnabled(false);
        searchView.onActionViewExpanded();
      } else {
        searchMenuItem.setOnActionExpandListener(internalOnSearchExpandListener);
        searchView.setIconifiedByDefault(searchMode == SearchMode.ICONIFIED);

        // Always show the item; when iconified, it also collapses into its action view.
        searchMenuItem.setShowAsActionFlags(
            searchMode == SearchMode.ICONIFIED 
            ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
            : MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
    }
    return true;
  }

  /**
   * Changes the search mode and rebuilds the options menu.
   */
  public void setSearchMode(SearchMode searchMode) {
    // Leaving custom mode takes its search view out of the action bar again.
    if (this.searchMode == SearchMode.CUSTOM && searchMode != SearchMode.CUSTOM) {
      // A value of 0 under the DISPLAY_SHOW_CUSTOM mask clears only that flag.
      activity.getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    this.searchMode = searchMode;
    // Makes the framework rebuild the menu, which runs onCreateMenu with the new mode.
    activity.invalidateOptionsMenu();
  }

  /**
   * Sets the query text on the {@link SearchView}.
   */
  public void setSearchQuery(String query, boolean submit) {
    if (searchView != null) {
      searchView.setQuery(query, submit);
    }
  }

  public void resetSearch() {
    if (searchView != null) {
      searchView.setQuery("", false);
      searchView.clearFocus();
    }
  }

  public void expandSearchView(boolean requestFocus) {
    // Skipped in CUSTOM, where the view is already expanded in the action bar and the menu item
    // has been removed.
    if (searchView != null && searchMode != SearchMode.CUSTOM) {
      // The event is labelled with the simple class name of the hosting activity.
      analytics.trackEvent("Search", activity.getClass().getSimpleName());
      // With requestFocus true, as from the menu item, the submit button is hidden and the view
      // keeps focus; with false the button shows and focus is cleared.
      searchView.setSubmitButtonEnabled(!requestFocus);
      searchView.setIconified(false);
      if (!requestFocus) {
        searchView.clearFocus();
      }

      searchMenuItem.expandActionView();
      // Focus is cleared again after expanding, so the view ends unfocused even if expanding
      // focused it.
      if (!requestFocus) {
        searchView.clearFocus();
      }
    }
  }

  public void collapseSearchView() {
    if (searchView != null && searchMode != SearchMode.CUSTOM) {
      searchView.setIconified(true);
      searchMenuItem.collapseActionView();
    }
  }

  @Override
  protected void onSearchMenuItemSelected() {
    expandSearchView(true);
  }

  public void addOnSearchExpandListener(OnSearchExpandListener listener) {
    Preconditions.checkNotNull(listener, "listener can't be null");
    searchExpandListeners.add(listener);
  }

  private class InternalOnSearchExpandListener implements MenuItem.OnActionExpandListener {
    @Override
    public boolean onMenuItemActionExpand(MenuItem searchMenuItem) {
      for (OnSearchExpandListener listener : searchExpandListeners) {
        listener.onSearchExpanded();
      }
      // Returning true lets the item expand; the collapse handler below likewise lets it collapse.
      return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem searchMenuItem) {
      for (OnSearchExpandListener listener : searchExpandListeners) {
        listener.onSearchCollapsed();
      }
      return true;
    }
  }
}
