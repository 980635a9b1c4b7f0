/*
 * Holds one iconName value, bound by Gson and exposed read-only.
 */
package com.telvinia.snapmerchant.bean;

import com.google.gson.annotations.SerializedName;

public class CategoryAdvertisements {

    @SerializedName("iconName")
    String iconName;

    public String getIconName() {
        return iconName;
    }
}
