package com.telvinia.snapmerchant.bean;

/**
 * A store product on deal, as the store offers service sends it. Sale dates are dd-MM-yyyy.
 */
public class StoreOfferProductDetails {
    private long productId;
    private String productName;
    private String productUnit;
    private String productImage;
    private double mrp;
    private double price;
    private double dealPrice;
    private boolean deleted;
    private String saleStartDate;
    private String saleEndDate;
    private String productCategory;
    private String productSubCategory;

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public String getProductImage() {
        return productImage;
    }

    public double getMrp() {
        return mrp;
    }

    public double getPrice() {
        return price;
    }

    public double getDealPrice() {
        return dealPrice;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getSaleStartDate() {
        return saleStartDate;
    }

    public String getSaleEndDate() {
        return saleEndDate;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductSubCategory() {
        return productSubCategory;
    }
}
