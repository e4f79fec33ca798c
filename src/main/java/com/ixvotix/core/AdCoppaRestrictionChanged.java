/*
 * Empty event posted on the app-wide event bus when the COPPA restriction status changes.
 */
package com.ixvotix.core;

public class AdCoppaRestrictionChanged {
    public AdCoppaRestrictionChanged() {
    }
}
