package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

/**
 * Stand-in for androidx's WindowInsetsCompat under the shortened names the code calls: f gives
 * the insets of the given types; m_2 is its Type class (b display cutout, h system bars).
 */
public class u0_2
{
    final WindowInsets insets;

    u0_2(WindowInsets insets)
    {
        this.insets = insets;
    }

    public Insets f(int types)
    {
        return Insets.toCompatInsets(insets.getInsets(types));
    }

    public static class m_2
    {
        public static int b() { return WindowInsets.Type.displayCutout(); }

        public static int h() { return WindowInsets.Type.systemBars(); }
    }
}
