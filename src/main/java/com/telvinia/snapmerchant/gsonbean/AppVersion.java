/*
 * Holds version and store details as six string fields, each with a getter and setter and no other
 * logic. None carries @SerializedName, so binding by Gson's defaults matches JSON keys spelled
 * exactly as the field names.
 */
package com.telvinia.snapmerchant.gsonbean;

@SuppressWarnings("unused")
public class AppVersion {

    private String appVersion;

    private String merchantAppURL;

    private String storeName;

    /**
     * Spelled storeid, not storeId; renaming the field would change the key matched by default
     * naming.
     */
    private  String storeid;

    private String pushNotifyStoreid;

    private String status;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setMerchantAppURL(String merchantAppURL) {
        this.merchantAppURL = merchantAppURL;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public void setPushNotifyStoreid(String pushNotifyStoreid) {
        this.pushNotifyStoreid = pushNotifyStoreid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMerchantAppURL() {
        return merchantAppURL;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreid() {
        return storeid;
    }

    public String getPushNotifyStoreid() {
        return pushNotifyStoreid;
    }

    public String getStatus() {
        return status;
    }

}
