/*
 * Gson-bound counterpart of MappedProductList with the same four values under keys equal to the
 * field names, and no selection flag. Neither type refers to the other, so converting between them
 * means copying fields by hand.
 */
package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MappedProductListGson {

    @SerializedName("productName")
    public String productName;

    @SerializedName("iconName")
    public String iconName;

    /**
     * The element type is shared with MappedProductList, so a parsed list can be handed straight
     * to its constructor.
     */
    @SerializedName("productsWithQuantity")
    public ArrayList<ProductsWithQuantity> productsWithQuantity;

    /**
     * A missing mrpPrice key leaves 0.0.
     */
    @SerializedName("mrpPrice")
    public double mrpPrice;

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

    public double getMrpPrice() {
        return mrpPrice;
    }

    public void setMrpPrice(double mrpPrice) {
        this.mrpPrice = mrpPrice;
    }
}
