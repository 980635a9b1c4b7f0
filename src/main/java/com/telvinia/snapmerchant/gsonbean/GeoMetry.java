/*
 * Wraps the location object nested under geometry in each GeoResults.
 */
package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

public class GeoMetry {
    @SerializedName("location")
    public GeoLocation location ;
}
