package com.zf.core.events;

/**
 * Sent all the services when Activity have been started
 */
public class GameActivityOnStart {

}
