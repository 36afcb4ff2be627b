package com.google.anqroid.youtube.core.model;

import android.net.Uri;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One page of a feed: its entries, the link to the next page (null on the last page) and the
 * total number of results of the whole feed.
 */
public final class Page<T> implements Iterable<T> {

  public final List<T> entries;
  public final Uri nextUri;
  public final int totalResults;

  private Page(Builder<T> builder) {
    // Copied so that later changes to the builder's list don't show, and wrapped so entries can't
    // be changed.
    entries = Collections.unmodifiableList(new ArrayList<T>(builder.entries));
    nextUri = builder.nextUri;
    totalResults = builder.totalResults;
  }

  @Override
  public Iterator<T> iterator() {
    return entries.iterator();
  }

  /** Builds a {@link Page}. */
  public static final class Builder<T> {
    /**
     * A builder with nothing set gives an empty page with no next link and totalResults 0.
     */
    private List<T> entries = Collections.emptyList();
    private Uri nextUri;
    private int totalResults;

    public Builder<T> entries(List<T> entries) {
      // A null list is rejected; pass an empty list instead.
      this.entries = Preconditions.checkNotNull(entries);
      return this;
    }

    public Builder<T> nextUri(Uri nextUri) {
      this.nextUri = nextUri;
      return this;
    }

    public Builder<T> totalResults(int totalResults) {
      this.totalResults = totalResults;
      return this;
    }

    public Page<T> build() {
      return new Page<T>(this);
    }
  }
}
