/*
 * Entry point of the own login. It opens the login dialog, filled from saved data on the device.
 */
package com.eltator.mobile;

import android.app.Activity;

import com.eltator.mobile.dialog.TwLoginDialog;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.sdk.net.model.LoginInfo;

import java.util.List;

/** 平台自己的登录入口 */
public class TwControlCenter {

	private static TwControlCenter mControlCenter = null;

	/**
	 * Created lazily on first use and kept for the life of the process.
	 */
	public static TwControlCenter getInstance() {
		if (mControlCenter == null) {
			mControlCenter = new TwControlCenter();
		}
		return mControlCenter;
	}

	/**
	 * 打开登录框：有保存的账号时带上账号列表，没有时用最后登录的账号（没有则为空）
	 * 
	 * @param activity
	 * @param isInput 密码是否为玩家输入（保存的密码为 false）
	 * @param account 未使用
	 */
	public void login(Activity activity, boolean isInput, String account) {
		List<LoginInfo> accounts = null;
		// Null when nothing is stored under this key. In that case the account list is skipped and
		// the dialog falls back to the last login.
		String lLoginInfoString = ImageUtils.getStringKeyForValue(activity,
				Constants.ELTATOR_INFO);
		if (lLoginInfoString != null) {
			accounts = ImageUtils.getLoginInfo(activity, lLoginInfoString);
		}
		TwLoginDialog mLoginDialog;
		// A stored but empty list falls into the single-account branch too, just like a missing
		// one.
		if (accounts != null && accounts.size() > 0) {
			mLoginDialog = TwLoginControl.createLoginDialog(activity, accounts, isInput);
		} else {
			LoginInfo mLoginInfo = TwLoginControl.getLastLoginInfo(activity, null);
			mLoginDialog = TwLoginControl.createLoginDialog(activity,
					mLoginInfo.getU(), mLoginInfo.getP(), isInput);
		}
		// Must be called on the UI thread, because it shows an Android dialog directly.
		mLoginDialog.show();
	}
}
