/*
 * Holds a total count and the people behind it, filled by key-mapped parsing through the @Key
 * fields or rebuilt from an Android Parcel. The no-argument constructor starts with a zero count
 * and an empty array. The Parcel constructor hands all state to readFromParcel, which must read
 * fields in the same order writeToParcel wrote them.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Container class that represents Google+ Plusone global count response.
 */
public class GlobalCounts implements Parcelable {
  public static final Parcelable.Creator<GlobalCounts> CREATOR
		  = new Parcelable.Creator<GlobalCounts>() {
	public GlobalCounts createFromParcel(Parcel in) {
	  return new GlobalCounts(in);
	}

	public GlobalCounts[] newArray(int size) {
	  return new GlobalCounts[size];
	}
  };
  
  @Key
  private Double count;

  @Key("person")
  private Person[] people;

  public GlobalCounts() {
    count = Double.valueOf(0);
    people = new Person[0];
  }
  
  public GlobalCounts(Parcel parcel) {
    readFromParcel(parcel);
  }
  
  public Double getCount() {
    return count;
  }

  public Person[] getPeople() {
    return people;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(getCount())
        .toString();
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(getCount(), getPeople());
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = true;
    
    if (obj instanceof GlobalCounts) {
      GlobalCounts compare = (GlobalCounts) obj;
      
      result &= Objects.equal(getCount(), compare.getCount());
      result &= Objects.equal(getPeople(), compare.getPeople());
    } else {
      result = super.equals(obj);
    }
      
    return result;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes count, then the array length, then the people. For example, count 3.0 with two people
    // gives a double, the int 2, and two Person entries.
    dest.writeDouble(count);
    dest.writeInt(people.length);
    dest.writeTypedArray(people, 1);
  }

  private void readFromParcel(Parcel in) {
    count = in.readDouble();

    // The array is sized from the stored length first, because readTypedArray fills an existing
    // array whose length must match what was written.
    people = new Person[in.readInt()];
    in.readTypedArray(people, Person.CREATOR);
  }
}
