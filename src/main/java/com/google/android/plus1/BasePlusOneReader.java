/*
 * Supplies the lookups of PlusOneReader, each written in terms of the other, so a subclass
 * overrides at least one of them.
 */
package com.google.android.plus1;

import android.net.Uri;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public abstract class BasePlusOneReader implements PlusOneReader {
  @Override
  public PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException {
    Set<Uri> uris = Sets.newHashSet(uri);
    return getPlusOnes(uris).get(uri);
  }

  @Override
  public Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris) throws PlusOneException, IOException {
    Map<Uri, PlusOne> result = Maps.newHashMap();
    for (Uri uri : uris) {
      // URIs whose lookup returns null are left out of the map, so callers see them as absent.
      PlusOne value = getPlusOne(uri);
      if (value != null) {
        result.put(uri, value);
      }
    }
    return result;
  }
}
