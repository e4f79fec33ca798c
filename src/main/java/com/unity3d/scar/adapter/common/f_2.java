/*
 * Declares seven adapter operations, each taking an Android Context or an Activity. Most also take
 * a request object from n5 plus a listener or callback. One receives a RelativeLayout with a width
 * and height, and one takes a boolean flag.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Common interface for the SCAR adapter.
 */
public interface f_2 {

    void a(Context context, String id, n5.d_2 request, o5.b_2 listener);

    void b(Context context, List ads, o5.b_2 listener);

    void c(Context context, boolean hasUserConsent, o5.b_2 listener);

    /**
     * Show ad for the given placement.
     */
    void d(Activity activity, String id, String placement);

    void e(Context context, n5.c_2 request, h_2 callback);

    void f(Context context, RelativeLayout layout, n5.c_2 request, int adWidth, int adHeight, g_2 callback);

    void g(Context context, n5.c_2 request, i_2 callback);
}
