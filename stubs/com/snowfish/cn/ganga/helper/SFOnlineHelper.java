// Stand-in for the channel SDK's com.snowfish.cn.ganga.helper.SFOnlineHelper, a sign-in and billing
// SDK. Plain and local: init succeeds (at once, or when a test says so); login signs in the channel
// user given by setLoginUser (none given: login fails); logout signs out; pay is never paid unless a
// test says so with setPaid(true); there is no exit screen. Every call is printed and kept as a line
// that tests can read (getCalls).
package com.snowfish.cn.ganga.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SFOnlineHelper {

	private static final List<String> calls = new ArrayList<String>();

	private static SFOnlineUser givenUser;
	private static SFOnlineUser signedInUser;
	private static boolean paid = false;
	private static SFOnlineLoginListener loginListener;
	private static boolean initLater = false;
	private static SFOnlineInitListener pendingInit;

	/**
	 * The channel account the next login signs in; a null channelUserId means no account, so login
	 * fails.
	 */
	public static void setLoginUser(String channelUserId, String token, String channelId, String productCode) {
		givenUser = channelUserId == null ? null : new SFOnlineUser(channelUserId, token, channelId, productCode);
	}

	/** Whether pay answers paid. Only a test sets this; by default nothing is paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Whether onCreate leaves its answer until a test calls answerInit; by default it answers at once. */
	public static void setInitLater(boolean later) {
		initLater = later;
	}

	/** Gives the init answer that onCreate left, e.g. "success". */
	public static void answerInit(String result) {
		SFOnlineInitListener listener = pendingInit;
		pendingInit = null;
		listener.onResponse(result, result);
	}

	/** The user signed in now, or null. */
	public static SFOnlineUser getSignedInUser() {
		return signedInUser;
	}

	/** A copy of the calls made so far, oldest first, e.g. "setData levelup {...}". */
	public static List<String> getCalls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	public static void clearCalls() {
		synchronized (calls) {
			calls.clear();
		}
	}

	private static void record(String line) {
		System.out.println("SFOnlineHelper " + line);
		synchronized (calls) {
			calls.add(line);
		}
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		record("onCreate");
		if (initLater) {
			pendingInit = listener;
			return;
		}
		listener.onResponse("success", "init success");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		record("login " + customParams);
		if (loginListener == null) {
			return;
		}
		if (givenUser == null) {
			loginListener.onLoginFailed("no account", customParams);
			return;
		}
		signedInUser = givenUser;
		loginListener.onLoginSuccess(signedInUser, customParams);
	}

	/**
	 * Signs out. The caller reports the logout itself, so onLogout is not called here.
	 */
	public static void logout(Activity activity, Object customParams) {
		record("logout " + customParams);
		signedInUser = null;
	}

	public static void pay(Activity activity, int unitPrice, String itemName, int count, String cpOrderId,
			String callbackUrl, SFOnlinePayResultListener listener) {
		record("pay " + unitPrice + " " + itemName + " " + count + " " + cpOrderId + " " + callbackUrl);
		if (paid) {
			listener.onSuccess(cpOrderId);
		} else {
			listener.onFailed("unpaid");
		}
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		record("exit");
		listener.onNoExiterProvide();
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName) {
		record("setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Activity activity, String key, String value) {
		record("setData " + key + " " + value);
	}

	public static void onDestroy(Activity activity) {
		record("onDestroy");
	}

	public static void onPause(Activity activity) {
		record("onPause");
	}

	public static void onRestart(Activity activity) {
		record("onRestart");
	}

	public static void onResume(Activity activity) {
		record("onResume");
	}

	public static void onStop(Activity activity) {
		record("onStop");
	}
}
