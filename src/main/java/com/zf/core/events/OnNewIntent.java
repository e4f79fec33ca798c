package com.zf.core.events;

/**
 * Sent to all the services when activity received a new intent
 */
public class OnNewIntent {
}
