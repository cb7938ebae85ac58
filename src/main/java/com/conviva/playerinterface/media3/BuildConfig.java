package com.conviva.playerinterface.media3;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.conviva.playerinterface.media3";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION = "4.0.0";
    public static final String CI_JOB_ID = "4";
}
