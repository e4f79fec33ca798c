package androidx.core.view;

import android.view.View;

/**
 * Stand-in for androidx's ViewCompat (Google's Maven repository is not reachable from this build):
 * the calls the code makes, handed on to the platform's View.
 */
public class ViewCompat
{
    public static void setOnApplyWindowInsetsListener(View view, final OnApplyWindowInsetsListener listener)
    {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
        {
            @Override
            public android.view.WindowInsets onApplyWindowInsets(View v, android.view.WindowInsets insets)
            {
                return listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).insets;
            }
        });
    }

    public static void requestApplyInsets(View view)
    {
        view.requestApplyInsets();
    }
}
