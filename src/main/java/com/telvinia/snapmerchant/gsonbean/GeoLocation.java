/*
 * Binds a JSON object's lat and lng numbers to two doubles.
 */
package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

public class GeoLocation {

    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;
}
