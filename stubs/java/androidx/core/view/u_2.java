package androidx.core.view;

import android.view.View;

/**
 * Stand-in for androidx's OnApplyWindowInsetsListener under the shortened name the code uses.
 */
public interface u_2
{
    u0_2 onApplyWindowInsets(View view, u0_2 insets);
}
