/*
 * Login reply bound by Gson, where @SerializedName maps the JSON keys id, name, sb_id, isExpired,
 * phone and token onto longer field names. sbStoreId and isExpired are boxed, so they stay null
 * when a key is missing, and unboxing them without a check throws.
 */
package com.telvinia.snapmerchant.bean;

import com.google.gson.annotations.SerializedName;

public class LoginDetails {
    @SerializedName("id")
    public String storeId;

    @SerializedName("name")
    public String storeName;

    @SerializedName("sb_id")
    public Long sbStoreId;

    @SerializedName("isExpired")
    public Boolean isExpired;

    @SerializedName("phone")
    public String storeNumber;

    @SerializedName("token")
    public String token;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Long getSbStoreId() {
        return sbStoreId;
    }

    public void setSbStoreId(Long sbStoreId) {
        this.sbStoreId = sbStoreId;
    }

    /**
     * The accessors drop the field's is prefix; the JSON key still comes from the annotation, not
     * from these names.
     */
    public Boolean getExpired() {
        return isExpired;
    }

    public void setExpired(Boolean expired) {
        isExpired = expired;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
