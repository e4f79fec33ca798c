/*
 * Empty event posted on the app-wide event bus when GDPR consent status changes.
 */
package com.ixvotix.core;

public class GdprConsentStatusChanged {
    public GdprConsentStatusChanged() {
    }
}
