/*
 * Forms endpoint addresses by appending a path name to the host name held by the application
 * class.
 */
package com.telvinia.snapmerchant.url;

import com.telvinia.snapmerchant.SnapOrderMerchant;

public class URLs {
	public static final String HOST_NAME = SnapOrderMerchant.HOST_NAME;
	public static final String MY_ACCOUNT_URL = HOST_NAME + "getMerchantMyAccountDetails";
	public static final String CHANGE_PASSWORD_URL = HOST_NAME + "changeupdatedPassword";
}
