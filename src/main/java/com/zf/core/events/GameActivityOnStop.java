package com.zf.core.events;

/**
 * Sent all the services when Activity have been stopped
 */
public class GameActivityOnStop {

}
