package com.telvinia.snapmerchant.gsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * <h>ProcessingOrder</h> class used to find the status of the Order
 *
 */
public class ProcessingOrder {

	@SerializedName("status")
	public String status;

	/**
	 * Defaults to 0 when "statusId" is missing.
	 */
	@SerializedName("statusId")
	public int statusId;
}
