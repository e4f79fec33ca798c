/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.zaldelix.timetravel.free.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zaldelix.timetravel.free.google.permission.C2D_MESSAGE";
    }
}
