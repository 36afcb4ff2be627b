/*
 * Holds a user's +1 opt-in flag and display name as a value object; either field may be null.
 * Equality and hash code are based on both fields, and the nested Builder collects them through
 * chained setters before build creates the status.
 */
package com.google.android.plus1;

import com.google.common.base.Objects;

/**
 * Representation of the +1 status for a particular user.
 *
 */
public class PlusOneStatus {

  public final Boolean optedIntoPlusOne;
  public final String displayName;

  public PlusOneStatus(Boolean optedIntoPlusOne, String displayName) {
    this.optedIntoPlusOne = optedIntoPlusOne;
    this.displayName = displayName;
  }

  @Override
  public String toString() {
    return "+1 opt-in=" + optedIntoPlusOne + "; name=" + displayName;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(optedIntoPlusOne, displayName);
  }

  @Override
  public boolean equals(Object object) {
    boolean eq = false;
    if (object instanceof PlusOneStatus) {
      PlusOneStatus other = (PlusOneStatus) object;
      // Objects.equal is null-safe, so two statuses whose fields are both null compare equal.
      eq = Objects.equal(optedIntoPlusOne, other.optedIntoPlusOne) &&
        Objects.equal(displayName, other.displayName);
    } else {
      eq = super.equals(object);
    }
    return eq;
  }

  /**
   * Builder class for {@link PlusOneStatus}.
   *
   */
  public static class Builder {
    /**
     * Fields never set stay null and are passed to the constructor as null.
     */
    public Boolean builderOptedIntoPlusOne;
    public String builderDisplayName;

    public Builder() {}

    public Builder setOptedIntoPlusOne(Boolean optedIntoPlusOne) {
      this.builderOptedIntoPlusOne = optedIntoPlusOne;
      return this;
    }

    public Builder setDisplayName(String displayName) {
      this.builderDisplayName = displayName;
      return this;
    }

    public PlusOneStatus build() {
      return new PlusOneStatus(builderOptedIntoPlusOne, builderDisplayName);
    }
  }
}
