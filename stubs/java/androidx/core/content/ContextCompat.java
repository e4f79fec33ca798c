package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx's ContextCompat (Google's Maven repository is not reachable from this
 * build): each call hands on to the platform method it wraps.
 */
public class ContextCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkSelfPermission(permission);
    }
}
