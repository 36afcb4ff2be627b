/*
 * Holds one page of +1 items plus a continuation token, on top of the superclass's response id.
 * The items array starts empty and is replaced by parsing, by setItems or by a Parcel read. A
 * Parcel read restores the superclass state, the token, the item count and then each Plusone
 * through Plusone.CREATOR, mirroring writeToParcel.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * Container class that represents Google+ plusones result.
 */
public class Plusones extends PlusoneResponse implements Parcelable {
  public static final Parcelable.Creator<Plusones> CREATOR = new Parcelable.Creator<Plusones>() {
    public Plusones createFromParcel(Parcel in) {
      return new Plusones(in);
    }

    public Plusones[] newArray(int size) {
      return new Plusones[size];
    }
  };

  @Key
  private String continuationToken;

  @Key
  private Plusone[] items;

  public Plusones() {
    items = new Plusone[0];
  }

  public Plusones(Parcel parcel) {
    readFromParcel(parcel);
  }

  public String getContinuationToken() {
    return continuationToken;
  }

  public Plusone[] getItems() {
    return items;
  }

  public Plusones setItems(Plusone[] value) {
    items = value;
    return this;
  }

  @Override
  public String toString() {
    // Prints each item through its own toString, for example [Plusone{a1, true}]. A null items
    // array prints as null.
    return Arrays.toString(items);
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode matches the element-wise Arrays.equals used in equals, so equal instances
    // give equal hashes.
    return Objects.hashCode(getResponseId(), getContinuationToken(), Arrays.hashCode(getItems()));
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = true;

    if (obj instanceof Plusones) {
      Plusones compare = (Plusones) obj;

      result &= Objects.equal(getResponseId(), compare.getResponseId());
      result &= Objects.equal(getContinuationToken(), compare.getContinuationToken());
      // Items are compared element by element, so copies with equal items compare equal.
      result &= Arrays.equals(getItems(), compare.getItems());
    } else {
      result = super.equals(obj);
    }

    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(continuationToken);
    dest.writeInt(items.length);
    dest.writeTypedArray(items, 1);
  }

  @Override
  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    continuationToken = in.readString();

    // Sizing the array from the stored count first is what lets readTypedArray fill it, and a
    // stored 0 yields an empty array.
    items = new Plusone[in.readInt()];
    in.readTypedArray(items, Plusone.CREATOR);
  }
}
