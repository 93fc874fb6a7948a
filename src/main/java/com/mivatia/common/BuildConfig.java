package com.mivatia.common;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mivatia.common";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "4.0.0";
    public static final int VERSION_CODE = -1;
    public static final String CONCIERGE_PHONE_NUMBER = "+15555550100";
}
