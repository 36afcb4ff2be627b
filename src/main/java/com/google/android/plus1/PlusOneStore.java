package com.google.android.plus1;

import android.net.Uri;

import com.google.common.base.Objects;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * An interface for storing the user's +1s, together with a queue of operations to be applied
 * to an underlying model.
 *
 * @see PlusOneMemoryStore
 *
 */
public interface PlusOneStore extends PlusOneModel {

  /**
   * An individual operation that is to be performed on a +1 model. Operations can be queued up
   * in a store and applied to an editor later.
   */
  abstract class PlusOneOperation {
    public abstract void apply(PlusOneEditor model)
        throws IOException, PlusOneReader.PlusOneException;
  }

  /**
   * An operation to update the user's +1 on a particular object. Takes a URI representing the
   * object the user is attempting to +1, and a boolean value stating if the user is adding or
   * removing their +1.
   */
  class UpdatePlusOne extends PlusOneOperation {
    final Uri uri;
    /**
     * Boxed from a primitive in the constructor, so it is never null.
     */
    final Boolean value;

    public UpdatePlusOne(Uri uri, boolean plusOne) {
      this.uri = uri;
      this.value = plusOne;
    }

    @Override
    public void apply(PlusOneEditor model) throws IOException, PlusOneReader.PlusOneException {
      // Replaying an operation uses the boolean overload, which on a memory store adjusts the
      // total count only if the value changes.
      model.setPlusOne(uri, value);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(uri, value);
    }

    @Override
    public boolean equals(Object object) {
      boolean eq = false;
      if (object instanceof UpdatePlusOne) {
        UpdatePlusOne other = (UpdatePlusOne) object;
        // Equal URI and value make two operations equal, which lets an ordered set keep only one
        // copy of a repeated update.
        eq = Objects.equal(uri, other.uri) && Objects.equal(value, other.value);
      } else {
        // Falls back to identity comparison for any other type.
        eq = super.equals(object);
      }
      return eq;
    }

    @Override
    public String toString() {
      return "URI=" + uri + ",+1=" + value;
    }
  }

  /**
   * Stores the given +1 model for the specified item.
   *
   * @param uri URI of the item.
   * @param plusOne The +1 model for the item.
   */
  void setPlusOne(Uri uri, PlusOne plusOne) throws IOException, PlusOneReader.PlusOneException;

  /**
   * Returns the +1 status of all tracked items.
   *
   * @return A map of the tracked items' +1 models, keyed by URI.
   */
  Map<Uri, PlusOne> getPlusOnes();

  /**
   * Store a +1 status listing the user's current opt-in status.
   *
   * @param accountStatus +1 information on the currently logged in user.
   */
  void setAccountStatus(PlusOneStatus accountStatus);

  /**
   * Returns the operations that have been queued up on this store.
   *
   * @return Current queue of operations captured on the store.
   */
  List<PlusOneOperation> getOperations();

  /**
   * Sets the current operation queue state.
   *
   * @param operations The operations to queue.
   */
  void setOperations(List<PlusOneOperation> operations);

  /**
   * Adds an operation to the list of +1 operations to apply to the underlying model.
   *
   * @param operation The operation to queue.
   */
  void addOperation(PlusOneOperation operation);

  /**
   * Removes the specified operation from this store, for example after it has been applied to
   * the model.
   *
   * @param operation The operation to remove.
   */
  void removeOperation(PlusOneOperation operation);

}
