/*
 * Immutable record of a +1 for one URI: its value, an optional set of friends who +1'd, and a
 * total count. Builder keeps the same four fields as mutable public fields, can start from an
 * existing PlusOne, and build() hands them to the four-argument constructor. equals and hashCode
 * cover all four fields, so instances built from the same inputs compare equal.
 */
package com.google.android.plus1;

import android.net.Uri;

import com.google.common.base.Objects;

import java.util.Collections;
import java.util.Set;

/**
 *
 * Represents a +1.
 *
 */
public class PlusOne {
    /**
     * Builder for PlusOne objects.
     */
    public static class Builder {
        public Uri uri;
        public Boolean value;
        public Set<PlusOnePerson> plusOneFriends;
        public int totalPlusOneCount;

        public Builder() {}

        /**
         * Copies every field, including the stored friends set, so calling build() with no changes
         * yields an equal PlusOne.
         */
        public Builder(PlusOne buildFrom) {
            uri = buildFrom.uri;
            value = buildFrom.value;
            plusOneFriends = buildFrom.plusOneFriends;
            totalPlusOneCount = buildFrom.totalPlusOneCount;
        }

        public PlusOne build() {
            return new PlusOne(uri, value, plusOneFriends, totalPlusOneCount);
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setValue(Boolean value) {
            this.value = value;
            return this;
        }

        public Builder setTotalPlusOneCount(int totalPlusOneCount) {
            this.totalPlusOneCount = totalPlusOneCount;
            return this;
        }
    }
    
    public final Uri uri;
    public final Boolean value;
    public final Set<PlusOnePerson> plusOneFriends;
    public final int totalPlusOneCount;
    
    public PlusOne(Uri uri, Boolean value) {
        // The count is derived from the value: true gives 1 and false gives 0. The value must be
        // non-null here because it is unboxed.
        this(uri, value, null, value ? 1 : 0);
    }
    
    public PlusOne(Uri uri, Boolean value, Set<PlusOnePerson> plusOneFriends,
            int totalPlusOneCount) {
        this.uri = uri;
        this.value = value;
        if (plusOneFriends != null) {
            // Wrapping makes the set read-only through this object, but it is a view, so later
            // changes to the caller's set still show here.
            this.plusOneFriends = Collections.unmodifiableSet(plusOneFriends);
        } else {
            this.plusOneFriends = null;
        }
        this.totalPlusOneCount = totalPlusOneCount;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof PlusOne) {
            PlusOne otherPlusOne = (PlusOne) o;
            return Objects.equal(uri, otherPlusOne.uri) &&
                    Objects.equal(value, otherPlusOne.value) &&
                    Objects.equal(plusOneFriends, otherPlusOne.plusOneFriends) &&
                    totalPlusOneCount == otherPlusOne.totalPlusOneCount;
        } else {
            // Anything that is not a PlusOne, including null, falls back to identity comparison,
            // which yields false.
            return super.equals(o);
        }
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(uri, value, plusOneFriends, totalPlusOneCount);
    }
    
    @Override
    public String toString() {
        // The friends set is left out of this text.
        return "URI=" + uri + ",+1=" + value + ",totalCount=" + totalPlusOneCount;
    }
}
