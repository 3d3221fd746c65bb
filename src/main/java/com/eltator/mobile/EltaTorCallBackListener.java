/*
 * The slots are static, so each assignment replaces the listener set before it. twLogout sets
 * mLogoutListener again on every own logout.
 */
package com.eltator.mobile;

/**
 * Where the platform's screens and threads hand their results: the login process (codes as the
 * login thread and the logout page send them), the logout and the password change.
 */
public class EltaTorCallBackListener {

	public static OnLoginProcessListener mOnLoginProcessListener;

	public static OnCallbackListener mLogoutListener;

	public static OnCallbackListener mChangePasswordListener;

	public interface OnCallbackListener {
		void callback(int code);
	}

	public interface OnLoginProcessListener {
		void sendEmptyMessage(int code);
	}
}
