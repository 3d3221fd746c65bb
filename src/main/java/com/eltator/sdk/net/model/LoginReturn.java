/*
 * Receives the parsed JSON reply of LoginService.login and thirdLogin, which hand the whole object
 * back to the caller. The outcome sits in ret and error, and any field the parser never sets keeps
 * its Java default (null for strings, 0 for ints). The caller therefore has to check ret and error
 * before trusting sessionid, uid or uname.
 */
package com.eltator.sdk.net.model;

public class LoginReturn {
	private String bindPhone;
	private int error;
	private String fcm;
	private int ret;
	private String sessionid;
	private String uid;
	private String uname;

	public String getBindPhone() {
		return bindPhone;
	}

	public int getError() {
		return error;
	}

	public String getFcm() {
		return fcm;
	}

	public int getRet() {
		return ret;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setFcm(String fcm) {
		this.fcm = fcm;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

}
