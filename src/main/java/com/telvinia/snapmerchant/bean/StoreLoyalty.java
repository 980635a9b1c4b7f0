package com.telvinia.snapmerchant.bean;

/**
 * A store's loyalty programme as stores/merchant/loyalty/{storeId} returns it: points given per
 * amount spent, and whether the programme is on.
 */
public class StoreLoyalty {
    private String amount;
    private String points;
    private boolean active;

    public String getAmount() {
        return amount;
    }

    public String getPoints() {
        return points;
    }

    public boolean getActive() {
        return active;
    }
}
