package com.google.android.apps.pos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the +1 service's response models. The response id is the JSON-RPC id of the batch item
 * the model came from; it is copied by the network layer, not read from the result JSON.
 */
public abstract class PlusoneResponse implements Parcelable {

  protected String responseId;

  public String getResponseId() {
    return responseId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Subclasses write their own fields after these, and read them back in the same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(responseId);
  }

  /**
   * This must read back what writeToParcel wrote, in the same order. Subclasses call it before
   * reading their own fields.
   */
  protected void readFromParcel(Parcel in) {
    responseId = in.readString();
  }
}
