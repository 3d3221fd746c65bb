/*
 * Holds a reply with a message, a return code and a URL, each exposed by a getter.
 */
package com.eltator.sdk.net.model;

public class RechargeWebJavaBean {
	private String msg;
	private int ret;
	private String url;

	public String getMsg() {
		return msg;
	}

	public int getRet() {
		return ret;
	}

	public String getUrl() {
		return url;
	}
}
