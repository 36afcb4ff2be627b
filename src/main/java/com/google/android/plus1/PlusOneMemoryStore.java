/*
 * Keeps the account status, one PlusOne per URI and a queue of pending operations in memory, with
 * no I/O despite the declared exceptions. The boolean setPlusOne keeps a running total: a new
 * entry starts at 1 if +1ed and 0 if not, and an existing entry's total moves by one only when its
 * value actually changes. Operations are held in insertion order with no duplicates. getPlusOnes
 * returns a read-only live view, while getOperations returns a snapshot copy.
 */
package com.google.android.plus1;

import android.net.Uri;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An in-memory store for the user's +1s.
 */
public class PlusOneMemoryStore extends BasePlusOneReader implements PlusOneStore {

  private PlusOneStatus mAccountStatus;

  private final Map<Uri, PlusOne> mPlusOnes = Maps.newHashMap();

  /**
   * Linked set: keeps queue order and collapses equal operations.
   */
  private final Set<PlusOneOperation> mOperations = Sets.newLinkedHashSet();

  @Override
  public PlusOneStatus getAccountStatus() {
    return mAccountStatus;
  }

  @Override
  public void setAccountStatus(PlusOneStatus accountStatus) {
    mAccountStatus = accountStatus;
  }

  @Override
  public void setPlusOne(Uri uri, boolean plusOned) {
    PlusOne result;
    PlusOne plusOne = mPlusOnes.get(uri);
    if (plusOne == null) {
      int totalPlusOneCount = (!plusOned ? 0 : 1);
      result = new PlusOne.Builder()
          .setUri(uri)
          .setValue(plusOned)
          .setTotalPlusOneCount(totalPlusOneCount)
          .build();
    } else {
      PlusOne.Builder plusOneBuilder = new PlusOne.Builder(plusOne);
      // Objects.equal compares null-safely. For example, value false with total 5 set to true
      // gives 6, and setting true again leaves 6.
      if (!Objects.equal(plusOne.value, plusOned)) {
        int delta = plusOned ? 1 : -1;
        plusOneBuilder.setTotalPlusOneCount(plusOne.totalPlusOneCount + delta);
      }
      plusOneBuilder.setValue(plusOned);
      result = plusOneBuilder.build();
    }
    mPlusOnes.put(uri, result);
  }

  @Override
  public void setPlusOne(Uri uri, PlusOne plusOne)
      throws IOException, PlusOneReader.PlusOneException {
    mPlusOnes.put(uri, plusOne);
  }

  @Override
  public Map<Uri, PlusOne> getPlusOnes() {
    // Callers see later writes but cannot modify the map.
    return Collections.unmodifiableMap(mPlusOnes);
  }

  @Override
  public List<PlusOneOperation> getOperations() {
    // Copied, so the returned list is unaffected by later queue changes.
    return ImmutableList.copyOf(mOperations);
  }

  @Override
  public void setOperations(List<PlusOneOperation> operations) {
    // Replaces the whole queue; duplicates in the input keep the position of their last
    // occurrence.
    mOperations.clear();
    for (PlusOneOperation operation : operations) {
      addOperation(operation);
    }
  }

  @Override
  public void addOperation(PlusOneOperation operation) {
    // Removing first moves an equal operation already queued to the end.
    mOperations.remove(operation);
    mOperations.add(operation);
  }

  @Override
  public void removeOperation(PlusOneOperation operation) {
    mOperations.remove(operation);
  }

  @Override
  public PlusOne getPlusOne(Uri uri) throws IOException {
    return mPlusOnes.get(uri);
  }
}
