/*
 * Ten public strings for an address and its contact, each tied by @SerializedName to its JSON key,
 * so Java renames leave the JSON unchanged.
 */
package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GSONAddressDetails implements Serializable{

    @SerializedName("street")
    public String street;

    @SerializedName("landmark")
    public String landmark;

    /**
     * JSON key house_no maps to houseNo.
     */
    @SerializedName("house_no")
    public String houseNo;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    @SerializedName("pin")
    public String pin;

    @SerializedName("firstname")
    public String firstName;

    @SerializedName("lastname")
    public String lastName;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("email")
    public String email;

}
