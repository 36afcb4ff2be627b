/*
 * Holds the global counts of a resource. The counts are read from JSON through the Key-annotated
 * field and carried between Android components as a Parcelable. Writing stores the counts as one
 * nested parcelable, and reading takes them back with the counts class's loader, so the two steps
 * must stay in step.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Container class that represents the +1 metadata of a resource: its global counts.
 */
public class Metadata implements Parcelable {
  /**
   * Rebuilds instances through the parcel constructor, which reads the field back in the order
   * writeToParcel wrote it.
   */
  public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
    public Metadata createFromParcel(Parcel in) {
      return new Metadata(in);
    }

    public Metadata[] newArray(int size) {
      return new Metadata[size];
    }
  };

  /**
   * Null when the server sent none.
   */
  @Key
  private GlobalCounts globalCounts;

  public Metadata() {
    // Required for de-serialization.
  }

  public Metadata(Parcel parcel) {
    readFromParcel(parcel);
  }

  public GlobalCounts getGlobalCounts() {
    return globalCounts;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(getGlobalCounts())
        .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getGlobalCounts());
  }

  @Override
  public boolean equals(Object obj) {
    // Two Metadata are equal when their counts are equal, including when both are null. For any
    // other object, including null, the inherited identity check gives false.
    if (obj instanceof Metadata) {
      return Objects.equal(getGlobalCounts(), ((Metadata) obj).getGlobalCounts());
    }
    return super.equals(obj);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(globalCounts, flags);
  }

  private void readFromParcel(Parcel in) {
    globalCounts = in.readParcelable(GlobalCounts.class.getClassLoader());
  }
}
