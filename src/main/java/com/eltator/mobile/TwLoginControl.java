/*
 * Handles account login, registration, password and phone-binding requests against the login and
 * system services, and keeps the last account plus a list of saved logins in shared preferences.
 * Most request methods first call init, which sets up the shared device id and private key, then
 * turn the service's status into the codes this class returns. A successful login stores its
 * LoginReturn in TwBaseInfo.gSessionObj, and the change-password, binding, find-password and
 * upload calls read its session id. Thread variants report through the static mHandler or the
 * static listeners on EltaTorCallBackListener. The dialog and handler are static, so all callers
 * share them.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.PhoneBaseInfoHelper;
import com.eltator.mobile.dialog.TwLoginDialog;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.sdk.net.context.ApplicationContext;
import com.eltator.sdk.net.model.BBSUrl;
import com.eltator.sdk.net.model.CommenHttpResult;
import com.eltator.sdk.net.model.EncryptType;
import com.eltator.sdk.net.model.FastRegResult;
import com.eltator.sdk.net.model.LoginInfo;
import com.eltator.sdk.net.model.LoginReturn;
import com.eltator.sdk.net.model.RegisterModel;
import com.eltator.sdk.net.service.LoginService;
import com.eltator.sdk.net.service.SystemService;
import com.eltator.sdk.net.utilss.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A singleton reached through getInstance; the private constructor builds the two services, which
 * are kept in static fields.
 */
public class TwLoginControl {

	private static final String TAG = "TwLoginControl";

	private static LoginService mLoginService;

	private static SystemService mSystemService;

	private static TwLoginControl mLoginControl = null;

	/**
	 * The dialog currently in use: each createLoginDialog call replaces it, and clearAllDialog
	 * dismisses and clears it.
	 */
	private static TwLoginDialog mLoginDialog = null;

	/**
	 * When set, LoginThread posts its raw result here and skips the login listener.
	 */
	private static Handler mHandler;

	private TwLoginControl() {
		mSystemService = new SystemService();
		mLoginService = new LoginService();
	}

	/**
	 * Records the account and hashed password as the last login and appends an entry to the saved
	 * list. It does not look for an entry with the same account, so that account can appear more
	 * than once, unlike in addLoginInfoToSharePreferences.
	 */
	public static void addInfoToSharePreferences(Context mContext,
			String account, String password) {

		// only the md5 is kept; a 32-character password is one already and logs in as type 2
		password = password.length() == 32 ? password : MD5.getMD5String(password);
		// Returns early when the pair already equals the stored last login, so logging in again
		// with the same credentials writes nothing.
		if (account.equals(TwPlatform.getInstance().twGetAccount(mContext))
				&& password.equals(ImageUtils.getStringKeyForValue(mContext,
						"eltator_password"))) {
			return;
		}
		ImageUtils.setSharePreferences(mContext, "eltator_account", account);
		ImageUtils.setSharePreferences(mContext, "eltator_password", password);

		List<LoginInfo> list = null;

		String lLoginInfoString = ImageUtils.getStringKeyForValue(mContext,
				"eltator_info");
		// With no saved list yet, the new entry starts an empty list.
		if (lLoginInfoString != null) {
			list = ImageUtils.getLoginInfo(mContext, lLoginInfoString);
		} else {
			list = new ArrayList<LoginInfo>();
		}

		List<LoginInfo> newEntries = new ArrayList<LoginInfo>();
		LoginInfo mLoginInfo = new LoginInfo();
		mLoginInfo.setU(account);
		mLoginInfo.setP(password);
		newEntries.add(mLoginInfo);
		list.addAll(newEntries);
		ImageUtils.setSharePreferences(mContext, "eltator_info",
				ImageUtils.saveLoginInfo(mContext, "eltator_info", list));
	}

	/**
	 * Same as addInfoToSharePreferences, but keeps one entry per account: checkRepeatList replaces
	 * an entry with the same account instead of appending. startFloatViewService calls it after
	 * each successful login.
	 */
	public static void addLoginInfoToSharePreferences(Context mContext,
			String account, String password) {
		// E.g. a 6-character typed password is stored as its 32-character md5, while a hash read
		// back from the saved list passes through unchanged.
		password = password.length() == 32 ? password : MD5.getMD5String(password);
		if (account.equals(TwPlatform.getInstance().twGetAccount(mContext))
				&& password.equals(ImageUtils.getStringKeyForValue(mContext,
						"eltator_password"))) {
			return;
		}
		ImageUtils.setSharePreferences(mContext, "eltator_account", account);
		ImageUtils.setSharePreferences(mContext, "eltator_password", password);

		LoginInfo mLoginInfo = new LoginInfo();
		mLoginInfo.setU(account);
		mLoginInfo.setP(password);

		checkRepeatList(mContext, mLoginInfo);


	}

	/**
	 * Loads the saved list and puts mLoginInfo in place of the first entry with the same account,
	 * then saves. If no entry matches, it appends mLoginInfo at the end. E.g. with [a, b, c] and a
	 * new b, the list becomes [a, b', c], so b keeps its place. Order matters because
	 * getLastLoginInfo falls back to the last entry.
	 */
	private static void checkRepeatList(Context mContext, LoginInfo mLoginInfo) {
		List<LoginInfo> login = null;
		String lLoginInfoString = ImageUtils.getStringKeyForValue(mContext,
				"eltator_info");
		List<LoginInfo> newEntries = new ArrayList<LoginInfo>();
		if (lLoginInfoString != null) {
			login = ImageUtils.getLoginInfo(mContext, lLoginInfoString);
		} else {
			login = new ArrayList<LoginInfo>();
		}
		for (int i = 0; i < login.size(); i++) {
			if (login.get(i).getU().equals(mLoginInfo.getU())) {
				// Removing and then inserting at i keeps the position. The method returns right
				// after, so the loop never goes on over the changed list.
				login.remove(i);
				login.add(i, mLoginInfo);
				ImageUtils.setSharePreferences(mContext, "eltator_info",
						ImageUtils.saveLoginInfo(mContext, "eltator_info", login));
				return;
			}
		}
		newEntries.add(mLoginInfo);
		login.addAll(newEntries);
		ImageUtils.setSharePreferences(mContext, "eltator_info",
				ImageUtils.saveLoginInfo(mContext, "eltator_info", login));
	}

	/**
	 * Dropping the reference makes getmLoginDialog build a fresh dialog next time.
	 */
	public static void clearAllDialog() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}
	}

	/**
	 * Builds a new dialog, stores it as the shared one and fills in the account and password
	 * fields. In landscape the dialog width is set to the screen height, so a 1920x1080 screen
	 * gives a 1080-wide dialog. In portrait it fills the parent's width.
	 */
	public static TwLoginDialog createLoginDialog(Context mContext,
			String account, String password, boolean isInput) {

		mLoginDialog = new TwLoginDialog(mContext);

		// mContext must be an Activity; any other context makes this cast throw.
		Activity mActivity = (Activity) mContext;
		WindowManager wm = mActivity.getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		if (width > height) {
			mLoginDialog.setViewSize(new RelativeLayout.LayoutParams(height,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mLoginDialog.setViewSize(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		mLoginDialog.setAccountText(account);
		mLoginDialog.setPasswordText(password);
		mLoginDialog.setIsInput(isInput);
		return mLoginDialog;
	}

	/**
	 * Sizes the dialog the same way as the other overload. It fills the fields from
	 * getLastLoginInfo and gives the whole list to TwLoginDialog through its static setList.
	 */
	public static TwLoginDialog createLoginDialog(Context mContext,
			List<LoginInfo> accounts, boolean isInput) {

		mLoginDialog = new TwLoginDialog(mContext);

		Activity mActivity = (Activity) mContext;
		WindowManager wm = mActivity.getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		LoginInfo mLoginInfo = getLastLoginInfo(mContext, accounts);

		if (width > height) {
			mLoginDialog.setViewSize(new RelativeLayout.LayoutParams(height,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mLoginDialog.setViewSize(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// If preferences hold no last login and accounts is null or empty, these come from a new
		// LoginInfo whose fields were never set.
		mLoginDialog.setAccountText(mLoginInfo.getU());
		mLoginDialog.setPasswordText(mLoginInfo.getP());
		mLoginDialog.setIsInput(isInput);
		TwLoginDialog.setList(accounts);

		return mLoginDialog;
	}

	/**
	 * The first call creates the instance and its services. Later calls return the same object.
	 */
	public static TwLoginControl getInstance() {
		if (mLoginControl == null) {
			mLoginControl = new TwLoginControl();
		}
		return mLoginControl;
	}

	/**
	 * Uses the account and hash stored in preferences when both are non-empty. Otherwise it falls
	 * back to the last entry of accounts, the most recently appended one. In that case it returns
	 * the list's own element.
	 */
	public static LoginInfo getLastLoginInfo(Context mContext,
			List<LoginInfo> accounts) {
		LoginInfo mLoginInfo = new LoginInfo();
		String account = ImageUtils.getStringKeyForValue(mContext,
				"eltator_account");
		String password = ImageUtils.getStringKeyForValue(mContext,
				"eltator_password");
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			mLoginInfo.setU(account);
			mLoginInfo.setP(password);
		} else {
			if (accounts != null && accounts.size() > 0) {
				mLoginInfo = accounts.get(accounts.size() - 1);
				Log.d(TAG, "u:" + mLoginInfo.getU() + ", ");
			}
		}
		return mLoginInfo;
	}

	public static Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Builds a dialog with empty fields and isInput true on first use, so that caller's context
	 * must be an Activity.
	 */
	public static TwLoginDialog getmLoginDialog(Context mContext) {
		if (mLoginDialog == null) {
			createLoginDialog(mContext, "", "", true);
		}
		return mLoginDialog;
	}

	/**
	 * Returns at once when the shared context already has both UDID and private key. Otherwise it
	 * fetches the encrypted private key for the app id, loads it into the shared context, and
	 * builds UDID from the Android id and the telephony device id. Exceptions go to the caller,
	 * and each caller catches them.
	 */
	private void init(Context mContext) throws Exception {
		if (ApplicationContext.shareContext().UDID != null
				&& ApplicationContext.shareContext().privateKey != null) {
			return;
		} else {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The key is fetched before UDID is set. If this call throws, UDID stays unset and the
			// next init tries again.
			String encryptPrivate = TwLoginControl.mSystemService
					.getPrivateKey(TwBaseInfo.gAppId);
			ApplicationContext.shareContext().constructPrivateKey(
					encryptPrivate);
			// E.g. an Android id abc and a device id 123 give UDID abc-123.
			String androidId = Settings.System.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			ApplicationContext.shareContext().UDID = androidId + "-"
					+ tm.getDeviceId();
		}
	}

	/**
	 * Static, so every LoginThread uses it until it is replaced. Setting null sends login results
	 * to the listener instead.
	 */
	public static void setmHandler(Handler mHandler) {
		TwLoginControl.mHandler = mHandler;
	}

	/**
	 * Saves the credentials as the last login, then starts the float view through runOnUiThread,
	 * because LoginThread reaches this from a worker thread.
	 */
	private void startFloatViewService(final Activity context, String account,
			String password) {
		addLoginInfoToSharePreferences(context, account, password);
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TwFloatView.getInstance().startFloatView(context);
			}
		});
	}

	/**
	 * 获取平台的论坛地址
	 * 
	 * @param bbsid
	 * @return
	 */
	public BBSUrl getBBSAdress(String bbsid) {
		// Stays null when the request throws.
		BBSUrl lBbsUrl = null;
		try {
			lBbsUrl = TwLoginControl.mSystemService.getBBSUrl(bbsid);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getBBSAdress" + " exception:" + e.toString());
		}
		return lBbsUrl;
	}

	public FastRegResult getRandomAccount(Context context) {

		// Sends the fixed server id 1 with the app, agent and place ids. It returns null if init
		// or the request throws.
		FastRegResult mRegisterResult = null;
		try {
			init(context);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("server_id", "1");
			params.put("appid", TwBaseInfo.gAppId);
			params.put("agent_id", CommonFunctionUtils.getAgentId(context));
			params.put("placeid", CommonFunctionUtils.getPlaceId(context));
			mRegisterResult = mSystemService.getRandomAccount(params);
		} catch (Exception lException) {
			lException.printStackTrace();
		}
		return mRegisterResult;
	}

	/**
	 * 自动登陆
	 * 
	 * @param mContext
	 * @param account
	 * @param password
	 * @param isInput
	 * @return
	 */
	public int startAutoLogin(Context mContext, String account,
			String password, boolean isInput) {
		// Works like LoginThread but returns a code instead of posting it. isInput true sends the
		// password with EncryptType.no, false with EncryptType.md5.
		LoginReturn status = null;
		int result = -100;
		try {
			init(mContext);
			status = mLoginService.login(account, password,
					isInput ? EncryptType.no : EncryptType.md5,
					TwBaseInfo.gAppId);
		} catch (Exception e) {
			Log.d(TAG, "LoginThread" + " exception:" + e.toString());
			e.printStackTrace();
		}
		Log.d("activity", "status:" + status);
		if (status == null) {
			result = -100;
		} else if (status.getRet() == 1) {
			result = -96;
			TwBaseInfo.gSessionObj = status;
			// A success also saves the credentials and starts the float view. This cast sits
			// outside the try, so mContext must be an Activity.
			startFloatViewService((Activity) mContext, account, password);
		} else if (status.getError() == -5) {
			result = -98;
		} else if (status.getRet() == -2) {
			result = -97;
		} else {
			result = -99;
		}
		// Only two outcomes survive: -96 (ret 1) becomes 0 and -98 (error -5) becomes -4.
		// Everything else, -97 and -99 included, becomes -100. E.g. a response with ret 0 and
		// error -5 returns -4.
		if (result == -96) {
			result = 0;
		} else if (result == -98) {
			result = -4;
		} else {
			result = -100;
		}
		return result;
	}

	/**
	 * 发送更改密码请求，用于回调
	 * 
	 * @param context
	 * @param account
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public int startChangePassword(Context context, String account,
			String oldPassword, String newPassword) {
		// Sends the stored last account with the current session id and does not call init first.
		// Status 1 maps to -84. Every other status maps to -85, including the -1 that stays when
		// the call throws, for example with no session.
		int status = -1;
		try {
			status = mLoginService.changePassword(
					ImageUtils.getStringKeyForValue(context,
							"eltator_account"), oldPassword, newPassword,
					TwBaseInfo.gAppId, TwBaseInfo.gSessionObj.getSessionid());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == -1) {
			return -85;
		} else if (status == -99) {
			return -85;
		} else if (status == 1) {
			return -84;
		} else {
			return -85;
		}

	}

	/**
	 * 更改密码线程，用于回调
	 * 
	 * @param ctx
	 * @param account
	 * @param pass
	 * @param newpass
	 */
	public void startChangePasswordThread(final Context ctx,
			final String account, final String pass, final String newpass) {
		// Same request and mapping as startChangePassword, but it calls init first and runs on a
		// new thread. The code goes to the change-password listener if one is set and is otherwise
		// dropped.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -99;
				try {
					init(ctx);
					status = mLoginService.changePassword(
							ImageUtils.getStringKeyForValue(ctx,
									"eltator_account"), pass, newpass,
							TwBaseInfo.gAppId,
							TwBaseInfo.gSessionObj.getSessionid());
				} catch (Exception e) {
					e.printStackTrace();
					status = -99;
				}

				if (status == -1) {
					status = -85;
				} else if (status == -99) {
					status = -85;
				} else if (status == 1) {
					status = -84;
				} else {
					status = -85;
				}
				if (EltaTorCallBackListener.mChangePasswordListener != null) {
					EltaTorCallBackListener.mChangePasswordListener
							.callback(status);
				}
			}
		});
		mThread.start();
	}

	/**
	 * 发送手机找回密码请求
	 * 
	 * @param context
	 * @param password
	 * @param code
	 * @return
	 */
	public int startFindPassword(Context context, String password, String code) {
		// Sends the session id saved by startFindPasswordCode. It returns the service status as it
		// is, or -1 if the call throws.
		int status = -1;
		try {

			status = mLoginService.findPassword(password, code,
					TwBaseInfo.gAppId,
					TwBaseInfo.gSessionObj.getSessionid());
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode" + " exception:" + e.toString());
			e.printStackTrace();
		}
		Log.d("activity", "bindPhoneCodestatus:" + status);
		return status;
	}

	/**
	 * 提交手机找回密码请求
	 * 
	 * @param context
	 * @param account
	 * @param phone
	 * @return
	 */
	public int startFindPasswordCode(Context context, String account,
			String phone) {
		// Requests a reset code. On ret 1 it saves the response's session id into gSessionObj,
		// creating a bare LoginReturn when none exists, so startPasswordCodeCheck and
		// startFindPassword can send it, and returns 1. Otherwise it returns the service error, or
		// -1 on an exception.
		int status = -1;
		try {
			CommenHttpResult mCommenHttpResult = mLoginService
					.findPasswordCode(account, phone, TwBaseInfo.gAppId);
			if (mCommenHttpResult.getRet() == 1) {
				if (TwBaseInfo.gSessionObj == null) {
					LoginReturn loginInfo = new LoginReturn();
					loginInfo.setSessionid(mCommenHttpResult.getSessionid());
					TwBaseInfo.gSessionObj = loginInfo;
				} else {
					TwBaseInfo.gSessionObj.setSessionid(mCommenHttpResult
							.getSessionid());
				}
				status = 1;
			} else {
				status = mCommenHttpResult.getError();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "bindPhoneCode" + " exception:" + e.toString());
			e.printStackTrace();
			status = -1;
		}
		Log.d("activity", "bindPhoneCodestatus:" + status);
		return status;
	}

	/**
	 * 发送更改绑定手机号码
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public int startGetBinding(Context context, String phone) {
		// Returns the raw bind status, or -1 if the call throws, for example with no session.
		int status = -1;
		try {
			status = mLoginService.bindPhone(TwBaseInfo.gAppId, phone,
					TwBaseInfo.gSessionObj.getSessionid());
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode" + " exception:" + e.toString());
			e.printStackTrace();
		}
		Log.d("activity", "bindPhoneCodestatus:" + status);
		return status;
	}

	/**
	 * 发送手机获取验证码
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public int startGetBindingCode(Context context, String phone) {
		int status = -1;
		try {
			// The code is requested for the stored last account, not for one passed in.
			String account = ImageUtils.getStringKeyForValue(context,
					"eltator_account");
			status = mLoginService.bindPhoneCode(account, TwBaseInfo.gAppId,
					phone, TwBaseInfo.gSessionObj.getSessionid());
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode" + " exception:" + e.toString());
			e.printStackTrace();
		}
		Log.d("activity", "bindPhoneCodestatus:" + status);
		return status;
	}

	/**
	 * 登陆线程
	 * 
	 * @param mContext
	 * @param mAccount
	 * @param mPassword
	 * @param isInput
	 */
	public void startLoginThread(Context mContext, String mAccount,
			String mPassword, boolean isInput) {
		// Runs the login off the calling thread; LoginThread decides where the result goes.
		new LoginThread(mContext, mAccount, mPassword, isInput).start();
	}

	/**
	 * 登出线程
	 * 
	 * @param ctx
	 */
	public void startLogoutThread(final Context ctx) {

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// -2 stays if init or logout throws. Status 1 maps to -82 and anything else to
				// -83, which the logout listener gets if one is set.
				int status = -2;
				try {
					init(ctx);
					status = mLoginService.logout(TwBaseInfo.gAppId);
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.d(TAG, "startLogoutThread" + " exception:"
							+ ex.toString());
				}

				Log.d("eltator", "logout status : " + status);
				if (status == 1) {
					status = -82;
				} else {
					status = -83;
				}
				if (EltaTorCallBackListener.mLogoutListener != null) {
					EltaTorCallBackListener.mLogoutListener.callback(status);
				}
			}
		});
		mThread.start();
	}

	/**
	 * 发送手机找回密码验证请求
	 * 
	 * @param context
	 * @param phone
	 * @param code
	 * @return
	 */
	public int startPasswordCodeCheck(Context context, String phone, String code) {
		int status = -1;
		try {
			// Checks the reset code against the session saved by startFindPasswordCode. It returns
			// the raw status, or -1 on an exception.
			status = mLoginService.findPasswordCodeCheck(phone, code,
					TwBaseInfo.gAppId,
					TwBaseInfo.gSessionObj.getSessionid());
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode" + " exception:" + e.toString());
			e.printStackTrace();
		}
		Log.d("activity", "bindPhoneCodestatus:" + status);
		return status;
	}

	/**
	 * 发送注册请求
	 * 
	 * @param context
	 * @param account
	 * @param password
	 * @return
	 */
	public int startRegister(Context context, String account, String password) {
		// Sends the fixed server id 1 with the app, agent, place and corps ids. Ret 1 gives 1,
		// otherwise the service error. Any exception, a null response included, gives -99.
		int registerStatus = -99;
		try {
			init(context);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("server_id", "1");
			params.put("appid", TwBaseInfo.gAppId);
			params.put("agent_id", CommonFunctionUtils.getAgentId(context));
			params.put("placeid", CommonFunctionUtils.getPlaceId(context));
			params.put("corps_id", CommonFunctionUtils.getCorpsId(context));

			RegisterModel mRegisterResult = mLoginService.register(account,
					password, params);
			if (mRegisterResult.getRet() == 1) {
				registerStatus = 1;
			} else {
				registerStatus = mRegisterResult.getError();
			}
		} catch (Exception lException) {
			Log.d(TAG, "exception:" + lException.toString());
			registerStatus = -99;
		}
		// Next, 1 maps to -92, -6 to -95, -8 to -94, and every other error, -3 included, to -93.
		// E.g. error -8 returns -94.
		Log.d(TAG, "registerStatus:" + registerStatus);

		// -99 (request failed) is returned unchanged
		if (registerStatus == 1) {
			// Only the account is saved on success; the stored password hash is left as it was.
			ImageUtils.setSharePreferences(context, "eltator_account", account);
			registerStatus = -92;
		} else if (registerStatus == -6) {
			registerStatus = -95;
		} else if (registerStatus == -8) {
			registerStatus = -94;
		} else if (registerStatus == -3) {
			registerStatus = -93;
		} else if (registerStatus != -99) {
			registerStatus = -93;
		}

		return registerStatus;
	}

	/**
	 * 上传设备信息
	 * 
	 * @param context
	 */
	public void uploadInfo(final Context context) {
		// Gathers device details on a new thread, then calls init and uploads them with the
		// current session id.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// These reads run before the try. If one throws, the thread ends without updating
				// the upload flag.
				String imei = PhoneBaseInfoHelper.getIMEI(context);
				String networkType = PhoneBaseInfoHelper
						.getNetWorkType(context);
				String cpuHz = PhoneBaseInfoHelper.getMaxCpuFreq();
				String cpuCores = String
						.valueOf(PhoneBaseInfoHelper.getNumCores());
				String totalMemory = PhoneBaseInfoHelper
						.getTotalMemory(context);
				// The IP is sent as the integer from ip2int, not as dotted text.
				String ipAdress = String.valueOf(CommonFunctionUtils
						.ip2int(CommonFunctionUtils.getStringIPAdress(context)));
				// Takes the second element of the array that getSysVersion returns.
				String androidVersion = PhoneBaseInfoHelper
						.getSysVersion(context)[1];
				String agent_id = CommonFunctionUtils.getAgentId(context);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("imei", imei);
				params.put("networkType", networkType);
				params.put("cpuHz", cpuHz);
				params.put("cpuCores", cpuCores);
				params.put("totalMemory", totalMemory);
				params.put("ipAdress", ipAdress);
				params.put("androidVersion", androidVersion);
				params.put("agent_id", agent_id);
				int uploadStatus = 0;
				try {
					init(context);
					uploadStatus = mSystemService.uploadBaseInfo(params,
							TwBaseInfo.gSessionObj.getSessionid());
				} catch (Exception ex) {
					Log.d(TAG, "uploadInfo" + " exception:" + ex.toString());
				}
				Log.d(TAG, "uploadStatus: " + uploadStatus);
				// The flag is set false after status 1 and true otherwise, including when an
				// exception leaves uploadStatus at 0.
				if (uploadStatus == 1) {
					ImageUtils.setSharePreferences(context,
							"eltator_is_upload", false);
				} else {
					ImageUtils.setSharePreferences(context,
							"eltator_is_upload", true);
				}
			}
		});
		mThread.start();
	}

	/**
	 * An inner class, because it calls the enclosing instance's init and startFloatViewService.
	 */
	public class LoginThread extends Thread {

		private String mAccount;
		private String mPassword;
		private boolean isInput;
		private Context mContext;

		public LoginThread(Context mContext, String mAccount, String mPassword,
				boolean isInput) {
			this.mAccount = mAccount;
			this.mPassword = mPassword;
			this.isInput = isInput;
			this.mContext = mContext;
		}

		@Override
		public void run() {
			LoginReturn status = null;
			// Unlike startAutoLogin, a null response and any unmatched status both give -99. Here
			// -97 comes from error -2, not ret -2.
			int result = -99;
			try {
				TwLoginControl.this.init(mContext);
				status = mLoginService.login(mAccount, mPassword,
						isInput ? EncryptType.no : EncryptType.md5,
						TwBaseInfo.gAppId);
			} catch (Exception e) {
				Log.d(TAG, "LoginThread" + " exception:" + e.toString());
				e.printStackTrace();
			}
			Log.d("activity", "status:" + status);
			if (status == null) {
				result = -99;
			} else if (status.getRet() == 1) {
				result = -96;
				TwBaseInfo.gSessionObj = status;
				// The context must be an Activity for this cast.
				startFloatViewService((Activity) mContext, mAccount, mPassword);
			} else if (status.getError() == -5) {
				result = -98;
			} else if (status.getError() == -2) {
				result = -97;
			} else {
				result = -99;
			}

			// the handler gets the raw status, the listener the callback code
			int callbackResult;
			// -96 gives 0, -99 gives -3, -98 gives -4, and -97 gives -100. E.g. error -2 posts -97
			// to a handler or -100 to the listener.
			if (result == -96) {
				callbackResult = 0;
			} else if (result == -99) {
				callbackResult = -3;
			} else if (result == -98) {
				callbackResult = -4;
			} else {
				callbackResult = -100;
			}

			// Only one receiver is told: a set handler comes first and the listener is then
			// skipped. With neither set, the result is dropped.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(result);
			} else {
				if (EltaTorCallBackListener.mOnLoginProcessListener != null) {
					EltaTorCallBackListener.mOnLoginProcessListener
							.sendEmptyMessage(callbackResult);
				}
			}
		}
	}

}
