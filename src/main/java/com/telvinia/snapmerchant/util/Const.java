/*
 * Holds app-wide settings: merchant identity, app mode, a timeout, FCM sender and app keys, UPI
 * payee details and the shared-preferences file name. Fields not marked final can be reassigned at
 * runtime, so the values shown are only their starting values.
 */
package com.telvinia.snapmerchant.util;

public class Const {
	public static String MERCHANT_NAME = "ExampleMerchant";
	public static String USER_NAME = "1000000001";
	public static String APP_MODE = "Demo";
	public static final String TAG = "RoadWarrier";
	public static final long TIME_OUT_SECONDS = 90;
    public static final boolean IS_PRODUCTION = true;

    public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
    public static String PROD_APP_KEY = "YOUR_PROD_APP_KEY";
    public static String DEMO_APP_KEY = "YOUR_DEMO_APP_KEY";
    public static final String FORCE_UPGRADE_EAZY_STORE_APK_LOCATION = "https://downloads.example/force-upgrade-apks/EazyStore.apk";

    public static String UPI_PAYEE_ID = "merchant@paytm";
    public static String UPI_PAYEE_NAME = "ExampleMerchant";


    public static String PREF_NAME =
            "SNAP_MERCHANT_PREFERENCE";
}
