/*
 * Forwards every write and queue call to the wrapped store, and reads single items through the
 * inherited reader logic. getPlusOnes overlays the separate operation store's pending updates on a
 * copy of the wrapped store's map. The queue that getOperations and addOperation touch belongs to
 * the wrapped store, while the overlay reads mOperationStore, so the two can differ.
 */
package com.google.android.plus1;

import android.net.Uri;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A store that delegates to another PlusOneStore and applies the queued operations of an
 * operation store on top of the wrapped store's +1s.
 */
public class PlusOneStoreWrapper extends PlusOneReaderWrapper implements PlusOneStore {

  protected final PlusOneStore mStore;

  public PlusOneStoreWrapper(PlusOneStore store, PlusOneStore operationStore) {
    super(store, operationStore);
    this.mStore = store;
  }

  @Override
  public void addOperation(PlusOneOperation operation) {
    // Queues on the wrapped store, not on mOperationStore.
    mStore.addOperation(operation);
  }

  @Override
  public List<PlusOneOperation> getOperations() {
    return mStore.getOperations();
  }

  @Override
  public Map<Uri, PlusOne> getPlusOnes() {
    // Copies so the overlay never alters the wrapped store's map.
    Map<Uri, PlusOne> result = Maps.newHashMap(mStore.getPlusOnes());
    // Applied in queue order, so a later update for a URI overwrites an earlier one.
    for (PlusOneOperation operation : mOperationStore.getOperations()) {
      if (operation instanceof UpdatePlusOne) {
        UpdatePlusOne updatePlusOne = (UpdatePlusOne) operation;
        Uri uri = updatePlusOne.uri;
        Boolean plusOned = updatePlusOne.value;
        PlusOne currentPlusOne = result.get(uri);
        PlusOne newPlusOne;
        if (currentPlusOne == null) {
          newPlusOne = new PlusOne(uri, plusOned);
        } else {
          // Only the value changes here; unlike the inherited getPlusOne, the total count is not
          // adjusted.
          newPlusOne = new PlusOne.Builder(currentPlusOne)
              .setValue(plusOned)
              .build();
        }
        result.put(uri, newPlusOne);
      }
    }
    return result;
  }

  @Override
  public void setAccountStatus(PlusOneStatus accountStatus) {
    mStore.setAccountStatus(accountStatus);
  }

  @Override
  public void removeOperation(PlusOneOperation operation) {
    mStore.removeOperation(operation);
  }

  @Override
  public void setOperations(List<PlusOneOperation> operations) {
    mStore.setOperations(operations);
  }

  @Override
  public void setPlusOne(Uri uri, boolean plusOned) throws IOException, PlusOneException {
    mStore.setPlusOne(uri, plusOned);
  }

  @Override
  public void setPlusOne(Uri uri, PlusOne plusOne) throws IOException, PlusOneException {
    mStore.setPlusOne(uri, plusOne);
  }

}
