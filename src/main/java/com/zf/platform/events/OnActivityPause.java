/*
 * Empty type with no fields; its class alone marks an activity pause.
 */
package com.zf.platform.events;

public class OnActivityPause {
}
