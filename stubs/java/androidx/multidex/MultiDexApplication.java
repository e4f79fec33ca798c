package androidx.multidex;

import android.app.Application;

/**
 * Stand-in for androidx's MultiDexApplication (Google's Maven repository is not reachable from
 * this build). Platform builds since Android 5 load every dex file themselves, so it is a plain
 * Application.
 */
public class MultiDexApplication extends Application
{
}
