package com.zf.core.events;

/**
 * Sent all the services when Activity have been resumed
 */
public class GameActivityOnResume {
}
