package com.zf3.core.events;

/** Posted on the shared bus when the game activity's onResume is called. */
public class GameActivityOnResumeCalled {}
