package com.zaldelix.zframework;

/**
 * A service that ZView tells of its pause, resume and destroy.
 */
public interface ZLifecycle
{
    void zOnPause();

    void zOnResume();

    void zOnDestroy();
}
