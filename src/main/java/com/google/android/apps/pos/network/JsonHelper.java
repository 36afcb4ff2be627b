/*
 * Converts parsed batch response items into the model objects the client returns: a SignUpState
 * from one item, or a Plusones whose items array holds one Plusone per response item, in list
 * order. Each converter copies the response id first, then turns an item's error into an exception
 * before it reads the result, so an item with an error never yields an object. An error whose code
 * is HTTP 401 raises PosAuthorizationException; any other code raises PosException. toPlusones
 * converts items one after another, so the first failing item stops the whole batch.
 */
package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.Plusone;
import com.google.android.apps.pos.model.PlusoneError;
import com.google.android.apps.pos.model.Plusones;
import com.google.android.apps.pos.model.SignUpState;
import com.google.android.apps.pos.network.BatchResponseItemJson.ResultJson;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.List;

class JsonHelper {
  static SignUpState toGetSignUpState(BatchResponseItemJson responseJson)
      throws PosException, PosAuthorizationException {

    SignUpState signUpState = new SignUpState();
    signUpState.setResponseId(responseJson.getResponseId());

    if (responseJson.hasError()) {
      throwPosException(responseJson.getError());
    }

    if (responseJson.hasResult()) {
      ResultJson result = responseJson.getResult();
      // The chained setters are reassigned to signUpState, so this relies on each setter returning
      // the object to keep.
      signUpState = signUpState.setDisplayName(result.getDisplayName())
              .setEmail(result.getEmail()).setSignedUp(result.isSignedUp());
    }

    return signUpState;
  }

  static Plusones toPlusones(List<BatchResponseItemJson> batchResponseItemList)
      throws PosException, PosAuthorizationException {
    Plusones plusones = new Plusones();
    List<Plusone> items = new ArrayList<Plusone>();

    for (BatchResponseItemJson batchResponseItem: batchResponseItemList) {
      Plusone plusone = toPlusone(batchResponseItem);
      items.add(plusone);
    }

    // A zero-length array argument makes an empty list give an empty array instead of null.
    return plusones.setItems(items.toArray(new Plusone[0]));
  }

  static Plusone toPlusone(BatchResponseItemJson responseJson)
      throws PosException, PosAuthorizationException {

    Plusone plusone = new Plusone();
    plusone.setResponseId(responseJson.getResponseId());

    if (responseJson.hasError()) {
      throwPosException(responseJson.getError());
    }

    if (responseJson.hasResult()) {
      ResultJson result = responseJson.getResult();

      if (result != null) {
        plusone = plusone.setId(result.getId())
            .setKind(result.getKind())
            .setSetByViewer(result.isSetByViewer())
            .setMetadata(result.getMetadata());
      }
    }

    return plusone;
  }

  private static void throwPosException(PlusoneError posError)
      throws PosException, PosAuthorizationException {
    // Only code 401 is singled out; a 403 or 500, for example, falls through to a plain
    // PosException.
    if (posError.getCode() == HttpStatus.SC_UNAUTHORIZED) {
      throw new PosAuthorizationException(posError);
    }
    throw new PosException(posError);
  }
}
