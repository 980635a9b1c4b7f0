/*
 * Holds a product name, icon name and mrpPrice together with a list of ProductsWithQuantity
 * entries, plus a flag for the parent's selection. The constructor sets four fields;
 * parentIsSeleted starts false and changes only through its setter. The list passed in is stored
 * by reference, so later changes the caller makes to it show here.
 */
package com.telvinia.snapmerchant.gsonbean;

import java.util.ArrayList;

public class MappedProductList {


    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    String productName;
    String iconName;
    ArrayList<ProductsWithQuantity> productsWithQuantity;
    /**
     * Not set by the constructor; stays false until setParentIsSeleted is called.
     */
    boolean parentIsSeleted = false;
    double mrpPrice;

    public MappedProductList(String productName, String iconName, double mrpPrice, ArrayList<ProductsWithQuantity> productsWithQuantity) {
        this.productName = productName;
        this.iconName = iconName;
        this.mrpPrice = mrpPrice;
        this.productsWithQuantity = productsWithQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public ArrayList<ProductsWithQuantity> getProductsWithQuantity() {
        return productsWithQuantity;
    }

    public void setProductsWithQuantity(ArrayList<ProductsWithQuantity> productsWithQuantity) {
        this.productsWithQuantity = productsWithQuantity;
    }

    public boolean isParentIsSeleted() {
        return parentIsSeleted;
    }

    public void setParentIsSeleted(boolean parentIsSeleted) {
        this.parentIsSeleted = parentIsSeleted;
    }

    public double getMrpPrice() {
        return mrpPrice;
    }

    public void setMrpPrice(double mrpPrice) {
        this.mrpPrice = mrpPrice;
    }
}
