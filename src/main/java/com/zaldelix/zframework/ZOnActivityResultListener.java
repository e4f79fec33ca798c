package com.zaldelix.zframework;

import android.content.Intent;

/**
 * A service that ZView hands activity results to; returning true ends the hand-on.
 */
public interface ZOnActivityResultListener
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
