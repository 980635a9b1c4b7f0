/*
 * Mutable holder of one report row. Every field, the amount included, is kept as text and stays
 * null until its setter runs, so nothing is parsed, rounded or checked here.
 */
package com.telvinia.snapmerchant.bean;

/**
 * One card or UPI transaction of the Ezetap transaction search, as the report shows it.
 */
public class PaymentTransaction {
	/**
	 * Stored as given; its format is whatever the caller passes.
	 */
	private String paymentDate;
	private String status;
	/**
	 * Kept as text, so summing or sorting amounts needs a parse first, and a null or non-numeric
	 * value would fail that parse.
	 */
	private String amount;
	private String txnId;
	private String paymentMode;
	private String refId;
	/**
	 * The customer's name and number stay null when their setters are never called.
	 */
	private String customerName;
	private String customerNumber;
	private String orderNumber;

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTxnId() {
		return txnId;
	}

	public void setTxnId(String txnId) {
		this.txnId = txnId;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
}
