/*
 * Plain holder for a pair u and p; both start as empty strings rather than null.
 */
package com.eltator.sdk.net.model;

public class LoginInfo {
	private String u = "";
	private String p = "";

	public String getP() {
		return p;
	}
	public String getU() {
		return u;
	}
	public void setP(String p) {
		this.p = p;
	}
	public void setU(String u) {
		this.u = u;
	}
	@Override
	public String toString() {
		return "LoginInfo [u=" + u + ", p=" + p + "]";
	}
}
