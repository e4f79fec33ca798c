package androidx.core.view;

import android.view.WindowInsetsController;

/**
 * Stand-in for androidx's WindowInsetsControllerCompat under the shortened names the code calls:
 * a hides the given bar types, b sets the system bars behavior.
 */
public class y0_2
{
    private final WindowInsetsController controller;

    y0_2(WindowInsetsController controller)
    {
        this.controller = controller;
    }

    public void a(int types)
    {
        controller.hide(types);
    }

    public void b(int behavior)
    {
        controller.setSystemBarsBehavior(behavior);
    }
}
