/*
 * One results entry: its address_components list plus a geometry holding lat and lng.
 */
package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeoResults {
    @SerializedName("address_components")
    public List<AddressComponents> address_components;

    @SerializedName("geometry")
    public GeoMetry geometry ;
}
