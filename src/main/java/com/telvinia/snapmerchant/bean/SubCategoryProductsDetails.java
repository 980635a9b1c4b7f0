/*
 * Read-only record that Gson fills by field name. With no setters, values change only through
 * deserialization, and StoreOfferProductDetails reuses all of it unchanged.
 */
package com.telvinia.snapmerchant.bean;

/**
 * A store product as the product list service sends it. Sale dates are dd-MM-yyyy; deleted is
 * true for a product that is not available.
 */
public class SubCategoryProductsDetails {
    /**
     * A missing key leaves numbers at 0 and booleans false, so a product with no id reads as 0.
     */
    private long productId;
    private String productName;
    private String productUnit;
    private String productImage;
    private boolean onSale;
    private double dealPrice;
    private double price;
    private double mrp;
    /**
     * Dates stay as text in dd-MM-yyyy. Compare them only after parsing, since string order puts
     * the day first and so is not date order.
     */
    private String saleStartDate;
    private String saleEndDate;
    private boolean deleted;
    private String productCategory;
    private String productSubCategory;
    /**
     * Category and subcategory ids are text, held beside their names in productCategory and
     * productSubCategory.
     */
    private String productCategoryId;
    private String productSubCategoryId;
    /**
     * Kept as text, so the leading zeros of a barcode survive.
     */
    private String barcode;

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

    public boolean isOnSale() {
        return onSale;
    }

    public double getDealPrice() {
        return dealPrice;
    }

    public double getPrice() {
        return price;
    }

    public double getMrp() {
        return mrp;
    }

    public String getSaleStartDate() {
        return saleStartDate;
    }

    public String getSaleEndDate() {
        return saleEndDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductSubCategory() {
        return productSubCategory;
    }

    public String getProductCategoryId() {
        return productCategoryId;
    }

    public String getProductSubCategoryId() {
        return productSubCategoryId;
    }

    public String getBarcode() {
        return barcode;
    }
}
