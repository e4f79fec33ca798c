package com.zaldelix.timetravel.free.google;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zaldelix.timetravel.free.google";
    public static final String BUILD_TYPE = "build";
    public static final int VERSION_CODE = 2145339;
    public static final String VERSION_NAME = "1.19.1";
}
