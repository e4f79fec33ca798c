package com.zf.core.events;

/**
 * Sent all the services when Activity have been destroyed
 */
public class GameActivityOnDestroy {

}
