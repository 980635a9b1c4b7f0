package com.telvinia.snapmerchant.bean;

/**
 * A product of the global product database search. The MRP is in paise; categoryId is the id of
 * the product's subcategory.
 */
public class GdbSearchSubCategoryProductDetails {
    private String name;
    private String uom;
    private String image;
    private double mrp;
    private String categoryId;
    private String barcode;

    public String getName() {
        return name;
    }

    public String getUom() {
        return uom;
    }

    public String getImage() {
        return image;
    }

    public double getMrp() {
        return mrp;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getBarcode() {
        return barcode;
    }
}
