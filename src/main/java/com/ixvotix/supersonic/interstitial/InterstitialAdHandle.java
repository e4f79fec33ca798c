/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.ixvotix.supersonic.interstitial;

public abstract class InterstitialAdHandle {
}
