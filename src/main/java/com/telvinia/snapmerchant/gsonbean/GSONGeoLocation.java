/*
 * Binds the top-level results array of a JSON reply to a list of GeoResults.
 */
package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GSONGeoLocation {

    @SerializedName("results")
    public ArrayList<GeoResults> results;

}
