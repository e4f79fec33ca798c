/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvotix.supersonic;

public class TryInitSupersonicSdk {
}
