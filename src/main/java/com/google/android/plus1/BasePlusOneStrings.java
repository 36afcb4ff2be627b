/*
 * Picks the +1 annotation text by count from three string resource IDs the caller supplies, one
 * each for zero, one and more.
 */
package com.google.android.plus1;

import android.content.Context;

/**
 * Helper base class for controllers' strings.
 */
public abstract class BasePlusOneStrings {

  public static class PlusOneStringResources {
    final int noPlusOnes;
    final int onePlusOne;
    final int morePlusOnes;

    public PlusOneStringResources(int noPlusOnes, int onePlusOne, int morePlusOnes) {
      this.noPlusOnes = noPlusOnes;
      this.onePlusOne = onePlusOne;
      this.morePlusOnes = morePlusOnes;
    }
  }

  public static CharSequence makeAnnotationString(
      Context context, PlusOneStringResources string_resources, PlusOne plusOne) {

    CharSequence description;
    // Above 1 the plural resource is formatted with the count (5 yields morePlusOnes with 5);
    // exactly 1 uses onePlusOne; 0 or less falls to noPlusOnes.
    if (plusOne.totalPlusOneCount > 1) {
      description = context.getString(string_resources.morePlusOnes,
          plusOne.totalPlusOneCount);
    } else if (plusOne.totalPlusOneCount > 0) {
      description = context.getString(string_resources.onePlusOne);
    } else {
      description = context.getString(string_resources.noPlusOnes);
    }
    return description;
  }
}
