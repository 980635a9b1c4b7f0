package com.telvinia.snapmerchant.gsonbean;

/**
 * A store's profile as stores/merchant/{number} returns it. lat and lang are numbers as text,
 * workingDays a comma list of day codes (0 Sunday .. 6 Saturday), workTimings "hh:mm a-hh:mm a".
 */
public class StoreDetails {
    private String storeName;
    private String address1;
    private String city;
    private String state;
    private String zipcode;
    private String min_OrderValue;
    private String lat;
    private String lang;
    private String workingDays;
    private String workTimings;

    public String getStoreName() {
        return storeName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getMin_OrderValue() {
        return min_OrderValue;
    }

    public String getLat() {
        return lat;
    }

    public String getLang() {
        return lang;
    }

    public String getWorkingDays() {
        return workingDays;
    }

    public String getWorkTimings() {
        return workTimings;
    }
}
