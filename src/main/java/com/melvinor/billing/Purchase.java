/*
 * Immutable record of one owned product as the store reports it: order id, sku, purchase time and
 * developer payload, all set once by the constructor and read back through getters.
 */
package com.melvinor.billing;

/**
 * An owned in-app product as the store reports it.
 */
public class Purchase {
	final String orderId;
	final String sku;
	final long purchaseTime;
	final String developerPayload;

	public Purchase(String orderId, String sku, long purchaseTime, String developerPayload) {
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		// The developer payload is left out of the log text.
		return "Purchase(order:" + orderId + " sku:" + sku + " time:" + purchaseTime + ")";
	}
}
