package com.jalreria.android.acquityam;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jalreria.android.acquityam";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cb";
    public static final int VERSION_CODE = 80;
    public static final String VERSION_NAME = "3.2.22";
}
