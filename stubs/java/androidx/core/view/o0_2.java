package androidx.core.view;

import android.view.View;
import android.view.Window;

/**
 * Stand-in for androidx's WindowCompat under the shortened names the code calls: b sets whether
 * the decor fits the system windows, a gives the insets controller of the window.
 */
public class o0_2
{
    public static void b(Window window, boolean decorFitsSystemWindows)
    {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    public static y0_2 a(Window window, View view)
    {
        return new y0_2(window.getInsetsController());
    }
}
