/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package com.ixvotix.supersonic;

public abstract class SupersonicSdkBase {
}
