/*
 * Abstract base type with no members or behaviour of its own.
 */
package com.ixvotix.core;

public abstract class AdModule {
}
