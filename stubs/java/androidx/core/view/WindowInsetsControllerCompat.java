package androidx.core.view;

import android.view.WindowInsetsController;

/**
 * Stand-in for androidx's WindowInsetsControllerCompat: hides the given bar types and sets the
 * system bars behavior.
 */
public class WindowInsetsControllerCompat
{
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

    private final WindowInsetsController controller;

    WindowInsetsControllerCompat(WindowInsetsController controller)
    {
        this.controller = controller;
    }

    public void hide(int types)
    {
        controller.hide(types);
    }

    public void setSystemBarsBehavior(int behavior)
    {
        controller.setSystemBarsBehavior(behavior);
    }
}
