package com.telvinia.snapmerchant.gsonbean;

/**
 * One element of the order list (GET orders/merchant/{status}/{firstNode}/{lastNode}).
 */
public class OrderListDetails {
	public String orderDate;
	public String firstName;
	public String lastName;
	/** The order's status id as text, "1" to "4". */
	public String status;
	public int totalNumProducts;
	public int statusID;
	/** How many orders the customer has placed at the store up to this one; 1 is a first order. */
	public int OrderCount;
	private long storeId;
	private String orderNumber;
	/** The order's id in the order calls. */
	private long shoppingCartId;

	public long getStoreId() {
		return storeId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public long getShoppingCartId() {
		return shoppingCartId;
	}
}
