/*
 * Records a user's sign-up state, made of a display name, an email and whether sign-up is done,
 * alongside the response id from the superclass. Setters, including one for the response id,
 * return this so state can be built in one chained expression. Parcel output writes the superclass
 * state, the name, the email and the sign-up flag as a string. readFromParcel reads them back in
 * that order, so null and false stay distinct.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Container class that represents Google+ sign up state resource.
 */
public class SignUpState extends PlusoneResponse implements Parcelable {
  public static final Parcelable.Creator<SignUpState> CREATOR = new Parcelable.Creator<SignUpState>() {
    public SignUpState createFromParcel(Parcel in) {
      return new SignUpState(in);
    }

    public SignUpState[] newArray(int size) {
      return new SignUpState[size];
    }
  };
  
  /**
   * The response key uses underscore naming, which differs from the field name, so the key is
   * spelled out.
   */
  @Key("display_name")
  private String displayName;

  @Key
  private String email;

  // Boolean is used over boolean to serve as a flag for a missing value.
  @Key
  private Boolean signedUp = Boolean.FALSE;
  
  public SignUpState() {
  }

  public SignUpState(Parcel parcel) {
    readFromParcel(parcel);
  }

  public SignUpState setResponseId(String value) {
    responseId = value;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public SignUpState setDisplayName(String value) {
    displayName = value;
    return this;
  }

  public String getEmail() {
    return email;
  }

  public SignUpState setEmail(String value) {
    email = value;
    return this;
  }

  public Boolean isSignedUp() {
    return signedUp;
  }

  public SignUpState setSignedUp(Boolean value) {
    signedUp = value;
    return this;
  }

  @Override
  public String toString() {
    // Reads the field directly rather than through isSignedUp. Only the name and the flag are
    // printed, leaving out the email and the response id.
    return MoreObjects.toStringHelper(this)
        .addValue(getDisplayName())
        .addValue(signedUp)
        .toString();
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(getResponseId(), getDisplayName(), getEmail(), isSignedUp());
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = true;
    
    if (obj instanceof SignUpState) {
      SignUpState compare = (SignUpState) obj;
      
      result &= Objects.equal(getResponseId(), compare.getResponseId());
      result &= Objects.equal(getDisplayName(), compare.getDisplayName());
      result &= Objects.equal(getEmail(), compare.getEmail());
      result &= Objects.equal(isSignedUp(), compare.isSignedUp());
    } else {
      result = super.equals(obj);
    }
      
    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(displayName);
    dest.writeString(email);
    // For example, TRUE is stored as true, FALSE as false, and null as a null string, and
    // readFromParcel maps each back one for one.
    dest.writeString(signedUp == null ? null : String.valueOf(signedUp));
  }

  @Override
  protected void readFromParcel(Parcel in) {
    // The superclass state must be read first because it was written first.
    super.readFromParcel(in);
    displayName = in.readString();
    email = in.readString();
    
    String tmpSignedUp = in.readString();
    // A null string is a null signedUp written out, so it is read back as null, not false.
    signedUp = tmpSignedUp == null ? null : Boolean.valueOf(tmpSignedUp);
  }
}
