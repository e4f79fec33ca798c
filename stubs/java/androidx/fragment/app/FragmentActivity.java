package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx's FragmentActivity (Google's Maven repository is not reachable from this
 * build). The code uses no fragments, so it is the platform Activity.
 */
public class FragmentActivity extends Activity
{
}
