/*
 * Models a single +1 resource, with its id, kind, metadata and whether the viewer set it, on top
 * of the response id kept by the superclass. Setters return this so calls can be chained. Parcel
 * writing and reading both start with the superclass's state and then handle the fields in one
 * fixed order. Metadata goes through writeParcelable, and the viewer flag is stored as a string so
 * that a null value survives the trip.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Container for Google+ Plus One resource.
 */
public class Plusone extends PlusoneResponse implements Parcelable {
  public static final Parcelable.Creator<Plusone> CREATOR = new Parcelable.Creator<Plusone>() {
    public Plusone createFromParcel(Parcel in) {
      return new Plusone(in);
    }

    public Plusone[] newArray(int size) {
      return new Plusone[size];
    }
  };
  
  @Key
  private String id;

  @Key
  private String kind;

  /**
   * Starts as an empty Metadata, so getMetadata returns an object rather than null on a fresh
   * instance. A Parcel read replaces it with whatever was written, which can be null.
   */
  @Key
  private Metadata metadata = new Metadata();

  // Boolean is used over boolean to serve as a flag for a missing value.
  @Key("isSetByViewer")
  private Boolean setByViewer = Boolean.FALSE;

  public Plusone() {
  }
  
  /**
   * Field initializers run before this body, so the Metadata and FALSE defaults are overwritten by
   * the values read.
   */
  public Plusone(Parcel parcel) {
    readFromParcel(parcel);
  }

  public Plusone setResponseId(String value) {
    responseId = value;
    return this;
  }

  public String getId() {
    return id;
  }

  public Plusone setId(String value) {
    id = value;
    return this;
  }

  public String getKind() {
    return kind;
  }

  public Plusone setKind(String value) {
    kind = value;
    return this;
  }

  public Metadata getMetadata() {
    return metadata;
  }

  public Plusone setMetadata(Metadata value) {
    metadata = value;
    return this;
  }
  
  public Boolean isSetByViewer() {
    return setByViewer;
  }

  public Plusone setSetByViewer(Boolean value) {
    setByViewer = value;
    return this;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(getId())
        .addValue(isSetByViewer())
        .toString();
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(getResponseId(), getId(), getKind(), getMetadata(), isSetByViewer());
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = true;
    
    if (obj instanceof Plusone) {
      Plusone compare = (Plusone) obj;
      
      result &= Objects.equal(getResponseId(), compare.getResponseId());
      result &= Objects.equal(getId(), compare.getId());
      result &= Objects.equal(getKind(), compare.getKind());
      result &= Objects.equal(getMetadata(), compare.getMetadata());
      result &= Objects.equal(isSetByViewer(), compare.isSetByViewer());
    } else {
      result = super.equals(obj);
    }
      
    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(id);
    dest.writeString(kind);
    dest.writeParcelable(metadata, 0);
    // For example, TRUE is written as the string true and FALSE as false, and Boolean.valueOf
    // turns them back on read.
    dest.writeString(setByViewer == null ? null : String.valueOf(setByViewer));
  }

  @Override
  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    id = in.readString();
    kind = in.readString();
    // The Metadata class loader lets the Parcel find the class named in the stream when it
    // rebuilds the object.
    metadata = in.readParcelable(Metadata.class.getClassLoader());
    
    String tmpSetByViewer = in.readString();
    // A null string is a missing value written out, so it comes back as null, not false.
    setByViewer = tmpSetByViewer == null ? null : Boolean.valueOf(tmpSetByViewer);
  }
}
