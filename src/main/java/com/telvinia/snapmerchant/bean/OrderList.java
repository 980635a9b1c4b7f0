/*
 * Mutable holder of one order row. Each field starts at null or 0 and takes whatever its setter is
 * given, with no checks or conversion.
 */
package com.telvinia.snapmerchant.bean;

/**
 * One row of the four order lists, copied from an OrderListDetails of the server's list.
 */
public class OrderList {
	/**
	 * Kept as the server's text; nothing here parses the date.
	 */
	private String orderDate;
	private String firstName;
	private String lastName;
	/**
	 * The status id as text, "1" to "4", as in OrderListDetails.
	 */
	private String status;
	private long storeId;
	private String orderNumber;
	/**
	 * Copied from OrderListDetails.shoppingCartId, the id the order calls take; orderNumber is
	 * kept separately.
	 */
	private long shoppingCartId;
	private int totalNumProducts;
	private int statusId;
	/**
	 * Copied from OrderListDetails.OrderCount, where 1 marks the customer's first order at the
	 * store.
	 */
	private int orderCount;

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public long getShoppingCartId() {
		return shoppingCartId;
	}

	public void setShoppingCartId(long shoppingCartId) {
		this.shoppingCartId = shoppingCartId;
	}

	public int getTotalNumProducts() {
		return totalNumProducts;
	}

	public void setTotalNumProducts(int totalNumProducts) {
		this.totalNumProducts = totalNumProducts;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
}
