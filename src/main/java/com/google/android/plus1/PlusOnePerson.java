package com.google.android.plus1;

import com.google.common.base.Objects;

/**
 * Representation of a person in the context of a {@link PlusOne}, including their name and
 * thumbnail photo URL.
 */
public class PlusOnePerson {

  public final String displayName;
  public final String thumbnailUrl;

  public PlusOnePerson(String displayName, String thumbnailUrl) {
    this.displayName = displayName;
    this.thumbnailUrl = thumbnailUrl;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(displayName, thumbnailUrl);
  }

  @Override
  public boolean equals(Object object) {
    boolean eq = false;
    if (object instanceof PlusOnePerson) {
      PlusOnePerson other = (PlusOnePerson) object;
      eq = (Objects.equal(displayName, other.displayName))
        && (Objects.equal(thumbnailUrl, other.thumbnailUrl));
    } else {
      // Falls back to identity comparison for any other type.
      eq = super.equals(object);
    }
    return eq;
  }
}
