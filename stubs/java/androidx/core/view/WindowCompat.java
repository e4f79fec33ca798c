package androidx.core.view;

import android.view.View;
import android.view.Window;

/**
 * Stand-in for androidx's WindowCompat: whether the decor fits the system windows, and the insets
 * controller of a window.
 */
public class WindowCompat
{
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows)
    {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    public static WindowInsetsControllerCompat getInsetsController(Window window, View view)
    {
        return new WindowInsetsControllerCompat(window.getInsetsController());
    }
}
