/*
 * Holds a quick-registration reply: a return code, a user name and a password, each exposed by a
 * getter.
 */
package com.eltator.sdk.net.model;

public class FastRegResult {
	private String pwd;
	private int ret;
	private String uname;

	public String getPwd() {
		return pwd;
	}

	public int getRet() {
		return ret;
	}

	public String getUname() {
		return uname;
	}
}
