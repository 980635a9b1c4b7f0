/*
 * Plain holder for one product unit: unit text, MRP, barcode, an expiry date kept as text, and
 * three validity flags for quantity, barcode and MRP. Nothing here computes the flags, so they
 * stay false until a caller sets them, and mrpPrice stays 0.0 until set.
 */
package com.telvinia.snapmerchant.bean;

public class ProductUnits {

    private String productUnit;
    private double mrpPrice;
    private String barcode;
    /**
     * Stored as a String, so no date format is checked here.
     */
    private String expiryDate;
    /**
     * The flags are primitive booleans, so an unset flag cannot be told apart from one explicitly
     * set to false.
     */
    private boolean quantityValid;
    private boolean barcodeValid;
    private boolean mrpValid;

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public double getMrpPrice() {
        return mrpPrice;
    }

    public void setMrpPrice(double mrpPrice) {
        this.mrpPrice = mrpPrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isQuantityValid() {
        return quantityValid;
    }

    public void setQuantityValid(boolean quantityValid) {
        this.quantityValid = quantityValid;
    }

    public boolean isBarcodeValid() {
        return barcodeValid;
    }

    public void setBarcodeValid(boolean barcodeValid) {
        this.barcodeValid = barcodeValid;
    }

    public boolean isMrpValid() {
        return mrpValid;
    }

    public void setMrpValid(boolean mrpValid) {
        this.mrpValid = mrpValid;
    }
}
