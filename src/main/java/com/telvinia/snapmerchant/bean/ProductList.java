/*
 * Product row passed between Android components as a Parcelable, holding name, quantity and units
 * text, a price and a free-form String-to-String map. writeToParcel and the Parcel constructor
 * must agree on order: name, units, quantity, price, then an entry count followed by that many key
 * and value pairs. CREATOR routes unparcelling to that constructor.
 */
package com.telvinia.snapmerchant.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProductList implements Parcelable {

    String productName;

    String quantity;

    String units;

    double price;

    /**
     * Starts empty, so every new or unparcelled object has a map. A map passed to setMapRegData
     * must not be null, because writeToParcel calls size() on it.
     */
    HashMap<String, String> mapRegData = new HashMap<>();

    public ProductList() {

    }

    /**
     * Reads in writeToParcel's order, with units before quantity even though the fields are
     * declared the other way round.
     */
    public ProductList(Parcel parcel) {

        productName = parcel.readString();
        units = parcel.readString();
        quantity = parcel.readString();
        price = parcel.readDouble();

        // The count drives the loop, so a count of 2 reads four strings as two key-value pairs,
        // and 0 leaves the map empty.
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {

            String strKey = parcel.readString();
            String strValue = parcel.readString();

            // The pairs came from a map, so keys are distinct and the HashMap rebuilds the same
            // contents whatever order they arrive in.
            mapRegData.put(strKey, strValue);
        }

    }

    /**
     * newArray only allocates null slots; createFromParcel does the reading.
     */
    public static final Creator CREATOR = new Creator() {
        public ProductList createFromParcel(Parcel in) {
            return new ProductList(in);
        }

        public ProductList[] newArray(int size) {
            return new ProductList[size];
        }
    };


    public HashMap<String, String> getMapRegData() {
        return mapRegData;
    }

    public void setMapRegData(HashMap<String, String> mapRegData) {
        this.mapRegData = mapRegData;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(productName);
        parcel.writeString(units);
        parcel.writeString(quantity);
        parcel.writeDouble(price);

        // entry count, read back by the Parcel constructor
        parcel.writeInt(mapRegData.size());
        // The guard only skips the iterator. The count of 0 is already written above, and the
        // reader needs it.
        if (mapRegData.size() > 0) {

            Set set = mapRegData.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                parcel.writeString((String) mentry.getKey());
                parcel.writeString((String) mentry.getValue());
            }
        }
    }
}
