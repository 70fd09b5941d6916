package com.ixnetro.app;

/** Build-time constants. */
public final class BuildConfig {
    public static final int VERSION_CODE = 44;
    public static final String VERSION_NAME = "3.0.0-native44";
    public static final String APPLICATION_ID = "com.ixnetro.app";
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
}
