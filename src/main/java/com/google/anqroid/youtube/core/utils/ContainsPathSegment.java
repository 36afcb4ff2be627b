package com.google.anqroid.youtube.core.utils;

import com.google.anqroid.youtube.core.async.GDataRequest;

/**
 * Accepts the requests whose URI path holds a given segment, such as every page of every
 * "uploads" feed.
 */
public class ContainsPathSegment implements Predicate<GDataRequest> {

  private final String segment;

  public ContainsPathSegment(String segment) {
    this.segment = Preconditions.checkNotEmpty(segment, "segment may not be empty");
  }

  @Override
  public boolean apply(GDataRequest request) {
    // Only whole segments match: "uploads" matches /users/x/uploads/abc but not /uploadsx, and the
    // segment may stand anywhere in the path.
    return request.uri.getPathSegments().contains(segment);
  }
}
