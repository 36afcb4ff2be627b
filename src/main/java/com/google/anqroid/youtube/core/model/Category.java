package com.google.anqroid.youtube.core.model;

import android.content.res.Resources;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A video category that can be browsed, plus the two made-up ones the browse lists start with:
 * "All" (null term: every category) and "Live" (live events). Equal when term and liveness match,
 * so a category restored from saved state finds its place in a list.
 */
public final class Category implements Serializable {

  /**
   * Term of the "Live" category. A category with this term that was not built as live is not equal
   * to it.
   */
  private static final String LIVE_TERM = "live";

  /** Null for the "All" category. */
  public final String term;
  /** Shown to the user; {@link #toString()} returns it. */
  public final String label;
  /** Country codes where the category can be browsed. */
  public final Set<String> browsableCountries;
  private final boolean live;

  private Category(Builder builder) {
    term = builder.term;
    label = builder.label;
    // Copied, so later changes to the set given to the builder don't show.
    browsableCountries =
        Collections.unmodifiableSet(new HashSet<String>(builder.browsableCountries));
    live = builder.live;
  }

  /**
   * The "All" category has a null term and is browsable only in the given country.
   */
  public static Category createAllCategory(Resources resources, String country) {
    return new Builder().label(resources.getString(R.string.category_all))
        .browsableCountries(Collections.singleton(country)).build();
  }

  public static Category createLiveCategory(Resources resources, String country) {
    return new Builder().term(LIVE_TERM).label(resources.getString(R.string.category_live))
        .browsableCountries(Collections.singleton(country)).live(true).build();
  }

  public boolean isLive() {
    return live;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Category)) {
      return false;
    }
    Category other = (Category) o;
    // Label and browsableCountries are left out, so categories built from other resources or
    // countries still match. Two null terms are equal.
    return live == other.live && (term == null ? other.term == null : term.equals(other.term));
  }

  @Override
  public int hashCode() {
    // Uses only term and liveness, like equals. For example, the live category hashes to
    // "live".hashCode() + 1 and "All" to 0.
    return (term == null ? 0 : term.hashCode()) + (live ? 1 : 0);
  }

  @Override
  public String toString() {
    return label;
  }

  /** Builds a {@link Category}. */
  public static final class Builder {
    private String term;
    private String label;
    /**
     * A category built without countries is browsable nowhere.
     */
    private Set<String> browsableCountries = Collections.emptySet();
    private boolean live;

    public Builder term(String term) {
      this.term = term;
      return this;
    }

    public Builder label(String label) {
      this.label = label;
      return this;
    }

    public Builder browsableCountries(Set<String> browsableCountries) {
      this.browsableCountries = Preconditions.checkNotNull(browsableCountries);
      return this;
    }

    public Builder live(boolean live) {
      this.live = live;
      return this;
    }

    public Category build() {
      return new Category(this);
    }
  }
}
