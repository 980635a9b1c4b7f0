package com.telvinia.snapmerchant.gsonbean;

/**
 * The store's account as getMerchantMyAccountDetails gives it: name, contact, expiry date and the
 * prices of the subscription recharges.
 */
public class GSONMyAccount {

    private String storeName;

    private String emailAddress;

    private String mobileNumber;

    private String expiredOn;

    private StoreRecharge storeRecharge;

    public String getStoreName() {
        return storeName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getExpiredOn() {
        return expiredOn;
    }

    public StoreRecharge getStoreRecharge() {
        return storeRecharge;
    }

    /** Recharge prices as UPI amounts: decimals with two places, e.g. "499.00". */
    public static class StoreRecharge {

        private String monthly;

        private String quarterly;

        private String halfYearly;

        private String yearly;

        public String getMonthly() {
            return monthly;
        }

        public String getQuarterly() {
            return quarterly;
        }

        public String getHalfYearly() {
            return halfYearly;
        }

        public String getYearly() {
            return yearly;
        }
    }
}
