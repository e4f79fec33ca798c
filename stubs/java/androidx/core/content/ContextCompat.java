package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat (Google's Maven repository is not reachable from
 * this build): each call hands on to the platform Context method it wraps.
 */
public final class ContextCompat
{
    private ContextCompat() {}

    public static int checkSelfPermission(Context context, String permission) { return context.checkSelfPermission(permission); }
}
