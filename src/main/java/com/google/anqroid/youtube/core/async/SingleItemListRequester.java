package com.google.anqroid.youtube.core.async;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * Asks a list requester for one item: the answer is the first item of the list, or absent when
 * the list is empty.
 */
public class SingleItemListRequester<K, V> implements Requester<K, Optional<V>> {

  private final Requester<List<K>, List<V>> target;

  public SingleItemListRequester(Requester<List<K>, List<V>> target) {
    this.target = Preconditions.checkNotNull(target, "target can't be null");
  }

  @Override
  public void request(final K request, final Callback<K, Optional<V>> callback) {
    // A one-item list is asked for; items after the first in the answer are ignored.
    target.request(Collections.singletonList(request), new Callback<List<K>, List<V>>() {
      @Override
      public void onResponse(List<K> listRequest, List<V> response) {
        // Answers and errors are handed back with the single key, not the list.
        callback.onResponse(request,
            response.isEmpty() ? Optional.<V>absent() : Optional.of(response.get(0)));
      }

      @Override
      public void onError(List<K> listRequest, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }
}
