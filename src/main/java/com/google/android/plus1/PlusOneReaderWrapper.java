package com.google.android.plus1;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * A reader related to +1 status that wraps around another PlusOneReader and applies the
 * queued operations of an operation store on top of its results.
 */
public class PlusOneReaderWrapper extends BasePlusOneReader implements PlusOneReader {

  protected final PlusOneReader mReader;
  protected final PlusOneStore mOperationStore;

  public PlusOneReaderWrapper(PlusOneReader reader, PlusOneStore operationStore) {
    mReader = reader;
    mOperationStore = operationStore;
  }

  @Override
  public PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException {
    PlusOne result = mReader.getPlusOne(uri);

    PlusOne.Builder builder = null;
    // Stays null when the wrapped reader knows nothing of the item, so the first matching
    // operation is always applied.
    Boolean plusOned = (result == null ? null : result.value);
    List<PlusOneStore.PlusOneOperation> operations = mOperationStore.getOperations();
    for (PlusOneStore.PlusOneOperation operation : operations) {
      if (operation instanceof PlusOneStore.UpdatePlusOne) {
        PlusOneStore.UpdatePlusOne updatePlusOne = (PlusOneStore.UpdatePlusOne) operation;
        if (updatePlusOne.uri.equals(uri)) {
          // Operations that agree with the current value are skipped, so the count only moves on a
          // change; e.g. true, true, false on a count of 5 gives 6, then 5.
          if (plusOned == null || !updatePlusOne.value.equals(plusOned)) {
            plusOned = updatePlusOne.value;
            if (Log.isLoggable("PlusOneReaderWrapper", Log.DEBUG)) {
              Log.d("PlusOneReaderWrapper", "Applying operation "
                  + "+1=" + plusOned + " to item " + uri.toString());
            }
            // The builder is created lazily so that, with no applicable operation, the wrapped
            // reader's result is returned unchanged.
            if (builder == null) {
              if (result == null) {
                builder = new PlusOne.Builder();
                builder.setUri(uri);
              } else {
                builder = new PlusOne.Builder(result);
              }
            }
            builder.setValue(plusOned);
            int delta = (plusOned ? 1 : -1);
            // A missing or negative count is treated as 0 before the change, and the total stays at
            // least 0, so an item unknown to the reader gets a count of 1 if +1ed, 0 if not.
            builder.setTotalPlusOneCount(
                Math.max(0, Math.max(0, builder.totalPlusOneCount) + delta));
          }
        }
      }
    }

    // Only rebuilt when some operation changed the value.
    if (builder != null) {
      result = builder.build();
    }

    return result;
  }

  @Override
  public PlusOneStatus getAccountStatus() throws IOException, PlusOneException {
    return mReader.getAccountStatus();
  }

}
