/*
 * Plain holder for a user name, a password and the auto-login and save-password flags; it does no
 * checking, so null or empty values pass through exactly as set.
 */
package com.eltator.mobile.loginInfo;

/**
 * 登录信息实体类
 */
public class TwLoginConfig {

	private String mUserName;
	private String mPassword;
	private boolean mAutoLogin;
	private boolean mSavePassword;

	public String getmUserName() {
		return mUserName;
	}

	public String getmPassword() {
		return mPassword;
	}

	public boolean ismAutoLogin() {
		return mAutoLogin;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public void setmAutoLogin(boolean mAutoLogin) {
		this.mAutoLogin = mAutoLogin;
	}

	public void setmSavePassword(boolean mSavePassword) {
		this.mSavePassword = mSavePassword;
	}
}
