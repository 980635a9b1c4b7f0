package com.telvinia.snapmerchant;

/**
 * Permission names as constants. C2D_MESSAGE carries the app package as its prefix.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission used to receive GCM messages.
         */
        public static final String C2D_MESSAGE = "com.telvinia.snapmerchant.permission.C2D_MESSAGE";
    }
}
