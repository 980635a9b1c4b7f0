/*
 * Holds fixed values for building a payment request: separator and equals strings for joining
 * key=value pairs into a query string, the transaction endpoint, and default merchant, redirect
 * and RSA page settings.
 */
package com.telvinia.snapmerchant.payment_util;

public class Constants {

    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";

    public static final String PARAMETER_MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String PARAMETER_ACCESS_CODE = "";
    public static final String PARAMETER_REDIRECT_URL = "http://qa.merchant-shop.example/paymentTest.htm";
    public static final String PARAMETER_CURRENCY = "";
    public static final String PARAMETER_RSA_URL = "https://qa.merchant-shop.example/RSAPage.htm";
}
