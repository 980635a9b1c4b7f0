package com.telvinia.snapmerchant.gsonbean;

import java.io.Serializable;

/**
 * One line of an order ("products" of GSONOrderDetails): the product, its units, quantity, unit
 * price, MRP and whether it was sold on a deal. Serializable because the lines travel to the bill
 * screen as an extra.
 */
public class GSONProductList implements Serializable {
	public long productId;
	public String productName;
	public String units;
	/** Fractional for loose units such as "KG"; whole for "PC". */
	public double quantity;
	/** The price of one unit, the deal price when onDeal. */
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
