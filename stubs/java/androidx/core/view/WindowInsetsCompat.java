package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

/**
 * Stand-in for androidx's WindowInsetsCompat: the insets of the given types, and its Type class.
 */
public class WindowInsetsCompat
{
    final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets)
    {
        this.insets = insets;
    }

    public Insets getInsets(int types)
    {
        return Insets.toCompatInsets(insets.getInsets(types));
    }

    public static class Type
    {
        public static int displayCutout() { return WindowInsets.Type.displayCutout(); }

        public static int systemBars() { return WindowInsets.Type.systemBars(); }
    }
}
