/*
 * Holds an add-product result: an int barcode check value, a productAdded string, and a list that
 * pairs each barcode with a barcodeExists string. No field carries @SerializedName, so any
 * name-based JSON binding uses the field names as keys.
 */
package com.telvinia.snapmerchant.bean;

import java.util.List;

public class AddProductDetails {


    /**
     * An int, so it reads 0 when it was never set or was absent from parsed JSON.
     */
    private int checkProductBarcodeExists;
    private String productAdded;
    /**
     * Null until set, and the getter returns the stored list itself, so changes made by callers
     * show up here.
     */
    private List<BarcodeBeanListBean> barcodeBeanList;

    public int getCheckProductBarcodeExists() {
        return checkProductBarcodeExists;
    }

    public void setCheckProductBarcodeExists(int checkProductBarcodeExists) {
        this.checkProductBarcodeExists = checkProductBarcodeExists;
    }

    public String getProductAdded() {
        return productAdded;
    }

    public void setProductAdded(String productAdded) {
        this.productAdded = productAdded;
    }

    public List<BarcodeBeanListBean> getBarcodeBeanList() {
        return barcodeBeanList;
    }

    public void setBarcodeBeanList(List<BarcodeBeanListBean> barcodeBeanList) {
        this.barcodeBeanList = barcodeBeanList;
    }

    /**
     * Static, so its instances need no enclosing AddProductDetails.
     */
    public static class BarcodeBeanListBean {

        private String barcode;
        /**
         * Kept as a String rather than a boolean, so the received text is stored as it is.
         */
        private String barcodeExists;

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getBarcodeExists() {
            return barcodeExists;
        }

        public void setBarcodeExists(String barcodeExists) {
            this.barcodeExists = barcodeExists;
        }
    }
}
