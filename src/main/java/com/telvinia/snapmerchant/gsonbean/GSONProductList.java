package com.telvinia.snapmerchant.gsonbean;

import java.io.Serializable;

/**
 * A line of an order (the elements of "products"); also handed to the bill screen as a
 * Serializable extra.
 */
public class GSONProductList implements Serializable {

	public long productId;

	public String productName;

	public String units;

	public double quantity;

	public double price;

	public double mrpPrice;

	public Boolean onDeal;

	public long getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getMrpPrice() {
		return mrpPrice;
	}

	public Boolean getOnDeal() {
		return onDeal;
	}
}
