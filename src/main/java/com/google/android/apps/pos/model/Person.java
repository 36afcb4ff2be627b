/*
 * Carries one person's display name, id, profile link and thumbnail link as four strings, filled
 * by key-mapped parsing or copied through an Android Parcel. writeToParcel and readFromParcel
 * handle the four fields in the same fixed order, so the stream stays aligned. equals and hashCode
 * both use all four fields, so equal objects hash alike.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Container class that represents Google+ plusone result person.
 */
public class Person implements Parcelable {
  /**
   * The typed-array read in GlobalCounts uses this creator to rebuild each Person entry from the
   * Parcel.
   */
  public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
    @Override
    public Person createFromParcel(Parcel in) {
      return new Person(in);
    }

    @Override
    public Person[] newArray(int size) {
      return new Person[size];
    }
  };
  
  @Key
  private String displayName;

  @Key
  private String id;

  @Key
  private String profileUrl;

  @Key
  private String thumbnailUrl;
  
  public Person() {
    // Required for de-serialization.
  }
  
  public Person(Parcel parcel) {
    readFromParcel(parcel);
  }

  /**
   * @return the displayName
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * @return the id
   */
  public String getId() {
    return id;
  }

  /**
   * @return the profileUrl
   */
  public String getProfileUrl() {
    return profileUrl;
  }

  /**
   * @return the thumbnailUrl
   */
  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  @Override
  public String toString() {
    // Only the name and id are printed, so two persons that differ just in their links print the
    // same.
    return MoreObjects.toStringHelper(this)
        .addValue(getDisplayName())
        .addValue(getId())
        .toString();
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(getDisplayName(), getId(), getProfileUrl(),
        getThumbnailUrl());
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean result = true;
    
    // A non-Person argument, including null, falls to Object.equals, which compares identity and
    // so returns false.
    if (obj instanceof Person) {
      Person compare = (Person) obj;
      
      result &= Objects.equal(getDisplayName(), compare.getDisplayName());
      result &= Objects.equal(getId(), compare.getId());
      result &= Objects.equal(getProfileUrl(), compare.getProfileUrl());
      result &= Objects.equal(getThumbnailUrl(), compare.getThumbnailUrl());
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
    // Null strings are written as nulls and read back as null, so unset fields survive a round
    // trip.
    dest.writeString(displayName);
    dest.writeString(id);
    dest.writeString(profileUrl);
    dest.writeString(thumbnailUrl);
  }
  
  private void readFromParcel(Parcel in) {
    displayName = in.readString();
    id = in.readString();
    profileUrl = in.readString();
    thumbnailUrl = in.readString();
  }
}
