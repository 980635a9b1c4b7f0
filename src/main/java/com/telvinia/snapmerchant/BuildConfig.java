package com.telvinia.snapmerchant;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.telvinia.snapmerchant";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "snapmerchant";
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "3.0.2";
}
