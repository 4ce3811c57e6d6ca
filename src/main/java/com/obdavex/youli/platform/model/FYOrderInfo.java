package com.obdavex.youli.platform.model;

/** The order id that the pay page's script hands back. */
public class FYOrderInfo {

	private static final FYOrderInfo instance = new FYOrderInfo();
	private String orderId;

	public static FYOrderInfo getInstance() {
		return instance;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
