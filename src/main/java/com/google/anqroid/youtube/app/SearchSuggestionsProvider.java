package com.google.anqroid.youtube.app;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent searches that the search box suggests.
 */
public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

  /**
   * Recent searches are saved under this authority and mode, so both must stay equal to what the
   * provider sets up.
   */
  public static final String AUTHORITY = "com.google.anqroid.youtube.SearchSuggestionsProvider";
  public static final int MODE = DATABASE_MODE_QUERIES;

  public SearchSuggestionsProvider() {
    setupSuggestions(AUTHORITY, MODE);
  }
}
