/*
 * Gson binds one order record: customer name and contact, a nested GSONAddressDetails, payment and
 * delivery choices, status, amounts and a list of GSONProductList lines. Several Java names differ
 * from their keys (email, phone, invoice_id, pickup_or_delivery_time), so JSON lookups must go by
 * the annotation, not the field name. As the class is Serializable, every nested type it holds
 * must be serializable too. Public fields and the getter and setter pairs reach the same storage.
 */
package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * <h>GSONOrderDetails</h> class used to store the orders
 *
 */
@SuppressWarnings("unused")
public class GSONOrderDetails implements Serializable{

	@SerializedName("firstname")
	public String firstName;

	@SerializedName("lastname")
	public String lastName;

	@SerializedName("address")
	public GSONAddressDetails address;

	/**
	 * JSON key email lands in pickEmailAddress, and the accessors use that name too.
	 */
	@SerializedName("email")
	public String pickEmailAddress;

	/**
	 * JSON key phone fills customerNumber.
	 */
	@SerializedName("phone")
	public String customerNumber;

	@SerializedName("payment_mode")
	public String paymentOption;

	/**
	 * pickup_or_delivery_time is kept as a raw string in deliveryDate; nothing here parses it as a
	 * date.
	 */
	@SerializedName("pickup_or_delivery_time")
	public String deliveryDate;

	/**
	 * The only camel-case key here, matched as written.
	 */
	@SerializedName("deliverySlot")
	public String deliverySlot;

	@SerializedName("delivery_mode")
	public String deliveryOption;

	@SerializedName("cart_id")
	public String cartId;

	@SerializedName("status")
	public String status;

	@SerializedName("cancel_reason")
	public String cancelReason;

	/**
	 * Amounts are doubles; when a key is absent Gson leaves the field at 0.0 rather than failing.
	 */
	@SerializedName("total_price")
	public double totalPrice;

	@SerializedName("order_date")
	public String orderDate;

	/**
	 * Read from n_products in the reply, not counted from productList.
	 */
	@SerializedName("n_products")
	public long totalNumProducts;

	/**
	 * invoice_id becomes orderNumber.
	 */
	@SerializedName("invoice_id")
	public String orderNumber;

	/**
	 * Stored as a long, so the JSON value must be a number that fits that range.
	 */
	@SerializedName("store_id")
	public long storeId;

	/**
	 * Each element is parsed as GSONProductList, which Java serialization of this order needs to
	 * be serializable as well.
	 */
	@SerializedName("products")
	public List<GSONProductList> productList;

	@SerializedName("delivery_charge")
	public double deliveryCharge;

	@SerializedName("wallet_price")
	public double walletPayment;

	@SerializedName("discount_price")
	public double promoDiscount;

	/**
	 * metro_id and user_id are ints; a value beyond int range makes Gson parsing fail.
	 */
	@SerializedName("metro_id")
	public int metroId;

	@SerializedName("user_id")
	public int userId;

	/**
	 * Each accessor below only reads or writes its public field, with no checks, so callers may
	 * use either route.
	 */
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

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getPickEmailAddress() {
		return pickEmailAddress;
	}

	public void setPickEmailAddress(String pickEmailAddress) {
		this.pickEmailAddress = pickEmailAddress;
	}

	public String getPaymentOption() {
		return paymentOption;
	}

	public void setPaymentOption(String paymentOption) {
		this.paymentOption = paymentOption;
	}

	public GSONAddressDetails getAddress() {
		return address;
	}

	public void setAddress(GSONAddressDetails address) {
		this.address = address;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public long getTotalNumProducts() {
		return totalNumProducts;
	}

	public void setTotalNumProducts(long totalNumProducts) {
		this.totalNumProducts = totalNumProducts;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDeliverySlot() {
		return deliverySlot;
	}

	public void setDeliverySlot(String deliverySlot) {
		this.deliverySlot = deliverySlot;
	}

	public List<GSONProductList> getProductList() {
		return productList;
	}

	public void setProductList(List<GSONProductList> productList) {
		this.productList = productList;
	}

	public String getDeliveryOption() {
		return deliveryOption;
	}

	public void setDeliveryOption(String deliveryOption) {
		this.deliveryOption = deliveryOption;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public double getDeliveryCharge() {
		return deliveryCharge;
	}

	public void setDeliveryCharge(double deliveryCharge) {
		this.deliveryCharge = deliveryCharge;
	}

	public double getWalletPayment() {
		return walletPayment;
	}

	public void setWalletPayment(double walletPayment) {
		this.walletPayment = walletPayment;
	}

	public double getPromoDiscount() {
		return promoDiscount;
	}

	public void setPromoDiscount(double promoDiscount) {
		this.promoDiscount = promoDiscount;
	}

	public int getMetroId() {
		return metroId;
	}

	public void setMetroId(int metroId) {
		this.metroId = metroId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
