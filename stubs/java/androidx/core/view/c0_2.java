package androidx.core.view;

import android.view.View;

/**
 * Stand-in for androidx's ViewCompat under the shortened name the code calls (Google's Maven
 * repository is not reachable from this build): i0 sets the window-insets listener, T asks for
 * the insets to be applied again.
 */
public class c0_2
{
    public static void i0(View view, final u_2 listener)
    {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
        {
            @Override
            public android.view.WindowInsets onApplyWindowInsets(View v, android.view.WindowInsets insets)
            {
                return listener.onApplyWindowInsets(v, new u0_2(insets)).insets;
            }
        });
    }

    public static void T(View view)
    {
        view.requestApplyInsets();
    }
}
