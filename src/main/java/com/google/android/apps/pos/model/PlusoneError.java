/*
 * Holds an error reply: a numeric code, a message and a list of detailed entries, plus the
 * response id kept by the superclass. A reply is parsed into the @Key fields or moved between
 * components as an Android Parcel. Writing and reading both start with the superclass's state,
 * then handle the code, the Data count, the Data entries and finally the message, and the two
 * methods must keep that order. The nested Data type holds each entry's domain, location, location
 * type, message and reason, each copied as a string.
 */
package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.google.common.base.Objects;

/**
 * Container class that Represents Google+ Plusone error result.
 */
public class PlusoneError extends PlusoneResponse implements Parcelable {
  public static final Parcelable.Creator<PlusoneError> CREATOR
		  = new Parcelable.Creator<PlusoneError>() {
	public PlusoneError createFromParcel(Parcel in) {
	  return new PlusoneError(in);
	}

	public PlusoneError[] newArray(int size) {
	  return new PlusoneError[size];
	}
  };
  
  @Key
  private int code;

  @Key
  private Data[] data;

  @Key
  private String message;
  
  /**
   * The code stays 0 and the message null until parsing fills them. The data field starts as an
   * empty array so writeToParcel can take its length.
   */
  public PlusoneError() {
    data = new Data[0];
  }
  
  public PlusoneError(Parcel parcel) {
    readFromParcel(parcel);
  }

  public int getCode() {
    return code;
  }

  public Data[] getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    // Yields the class name, then the code and message in brackets. For example, code 404 and
    // message Not Found give com.google.android.apps.pos.model.PlusoneError[404 Not Found], and a
    // null message prints as null.
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(PlusoneError.class.getName())
      .append("[")
      .append(code)
      .append(" ")
      .append(message)
      .append("]");
    
    return buffer.toString();
  }
  
  @Override
  public int hashCode() {
    return Objects.hashCode(getResponseId(), getCode(), getData(), getMessage());
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = true;

    if (obj instanceof PlusoneError) {
      PlusoneError compare = (PlusoneError) obj;
      
      result &= Objects.equal(getResponseId(), compare.getResponseId());
      // The int codes are boxed by the call, so equal numbers compare equal by value.
      result &= Objects.equal(getCode(), compare.getCode());
      result &= Objects.equal(getData(), compare.getData());
      result &= Objects.equal(getMessage(), compare.getMessage());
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
    super.writeToParcel(dest, flags);
    dest.writeInt(code);
    // The length goes first because readFromParcel has to size the array before readTypedArray can
    // fill it. For example, two entries write 2 and then both Data records.
    dest.writeInt(data.length);
    dest.writeTypedArray(data, 1);
    dest.writeString(message);
  }

  @Override
  protected void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    code = in.readInt();
    
    data = new Data[in.readInt()];
    in.readTypedArray(data, Data.CREATOR);
    
    message = in.readString();
  }
  
  /**
   * Container class that represents Google+ Plusone error detailed result.
   */
  public static class Data implements Parcelable {
    public static final Parcelable.Creator<Data> CREATOR
  		  = new Parcelable.Creator<Data>() {
  	public Data createFromParcel(Parcel in) {
  	  return new Data(in);
  	}

  	public Data[] newArray(int size) {
  	  return new Data[size];
  	}
    };
    
    @Key
    private String domain;

    @Key
    private String location;

    @Key
    private String locationType;

    @Key
    private String message;

    @Key
    private String reason;

    public Data() {
      // Required for de-serialization.
    }
    
    public Data(Parcel parcel) {
      readFromParcel(parcel);
    }

    /**
     * @return the domain
     */
    public String getDomain() {
      return domain;
    }

    /**
     * @return the location
     */
    public String getLocation() {
      return location;
    }

    /**
     * @return the locationType
     */
    public String getLocationType() {
      return locationType;
    }

    /**
     * @return the message
     */
    public String getMessage() {
      return message;
    }

    /**
     * @return the reason
     */
    public String getReason() {
      return reason;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(getDomain(), getLocation(), getLocationType(),
          getMessage(), getReason());
    }

    @Override
    public boolean equals(Object obj) {
      boolean result = true;
      
      // Anything that is not a Data, including null, falls to Object.equals, which compares
      // identity.
      if (obj instanceof Data) {
        Data compare = (Data) obj;
        
        result &= Objects.equal(getDomain(), compare.getDomain());
        result &= Objects.equal(getLocation(), compare.getLocation());
        result &= Objects.equal(getLocationType(), compare.getLocationType());
        result &= Objects.equal(getMessage(), compare.getMessage());
        result &= Objects.equal(getReason(), compare.getReason());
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
      // The five strings are written in the same order readFromParcel reads them, so changing one
      // side without the other shifts every later field.
      dest.writeString(domain);
      dest.writeString(location);
      dest.writeString(locationType);
      dest.writeString(message);
      dest.writeString(reason);
    }

    private void readFromParcel(Parcel in) {
      domain = in.readString();
      location = in.readString();
      locationType = in.readString();
      message = in.readString();
      reason = in.readString();
    }
  }
}
