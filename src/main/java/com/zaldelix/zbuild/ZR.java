/*
 * Holds a global DEBUG flag and static fields typed as the app's generated resource classes.
 */
package com.zaldelix.zbuild;

import com.zaldelix.timetravel.free.google.R;

public class ZR {
    public static boolean DEBUG;

    public static R.drawable drawable;
    public static R.id id;
    public static R.layout layout;
    public static R.string string;
    public static R.style style;
}
