package com.zf3.core.events;

/**
 * Posted on the shared event bus when the game activity's onStart has been called.
 */
public class GameActivityOnStartCalled {
}
