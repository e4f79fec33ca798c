package com.zf3.core.events;

/**
 * Posted on the shared event bus when the game activity's onStop has been called.
 */
public class GameActivityOnStopCalled {
}
