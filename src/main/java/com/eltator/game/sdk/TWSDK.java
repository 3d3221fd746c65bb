/*
 * Singleton bridge between the platform and the channel plug-ins. onAppCreate must run first to
 * load the settings. init then stores the activity and the game callback and builds the plug-ins
 * from class names in those settings. The plug-ins report back through onResult, onLoginResult,
 * onLogout and onExitResult. Each of these posts to the activity's UI thread and calls the game's
 * callback, so every report depends on init having set mContext and mCallBack.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.sdk.net.model.LoginReturn;
import com.eltator.sdk.net.service.LoginService;

import java.io.InputStream;
import java.util.Properties;

/**
 * The unified SDK: holds the game activity, its callback and the user/pay plug-ins named in
 * twsdk_config.properties, and turns the plug-ins' results into the game's callbacks.
 */
public class TWSDK {

	private static final String TAG = "TWSDK";
	private static final String CONFIG_FILE = "twsdk_config.properties";

	/**
	 * Created lazily and shared by TwPlatform and the plug-ins, so all of them see the same
	 * params, plug-ins and callbacks.
	 */
	private static TWSDK instance;

	private TWSDKParams mSDKParams;
	private Activity mContext;
	private TwConnectSDK.TwSDKCallBack mCallBack;
	/**
	 * Starts as a no-op adapter, so TwPlatform's lifecycle forwarders have a target before any
	 * plug-in replaces it.
	 */
	private TWActivityCallbackAdapter mActivityCallback = new TWActivityCallbackAdapter();
	/**
	 * Optional. It is null-checked before use and runs only for a successful channel login.
	 */
	private TWAddNewCallBack.GetTokenData mTokenCallBack;
	private TWUserAdapter mUserPlugin;
	private TWPay mPayPlugin;

	public static TWSDK getInstance() {
		if (instance == null) {
			instance = new TWSDK();
		}
		return instance;
	}

	public void onAppAttachBaseContext(Application application, Context base) {
	}

	public void onAppConfigurationChanged(Application application, Configuration newConfig) {
	}

	/**
	 * Must run before getSDKParams is used, because twInitSDK reads TW_APPKEY from the result.
	 */
	public void onAppCreate(Application application) {
		Properties properties = new Properties();
		try {
			InputStream in = application.getAssets().open(CONFIG_FILE);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			// A missing or unreadable asset only logs. The params are then built from empty
			// Properties, so every getString returns null.
			Log.e(TAG, "load " + CONFIG_FILE + " failed", e);
		}
		mSDKParams = new TWSDKParams(properties);
	}

	/**
	 * Keeps the game activity and its callback, then creates the plug-ins with their (Activity)
	 * constructors. The user plug-in starts the channel SDK's init.
	 */
	public void init(Activity activity, TwConnectSDK.TwSDKCallBack callBack) {
		// mContext must be set before createPlugin, because each plug-in is constructed with it.
		this.mContext = activity;
		this.mCallBack = callBack;
		// A failed creation leaves the plug-in null. TwPlatform checks for null before every
		// plug-in call.
		mUserPlugin = (TWUserAdapter) createPlugin(mSDKParams.getString("TW_USER_PLUGIN"));
		mPayPlugin = (TWPay) createPlugin(mSDKParams.getString("TW_PAY_PLUGIN"));
	}

	/**
	 * Needs a public constructor that takes an Activity, because getConstructor finds only public
	 * ones. A missing key gives a null name, and Class.forName then throws. That exception, like a
	 * missing class or a failing constructor, is caught, logged and turned into null.
	 */
	private Object createPlugin(String className) {
		try {
			return Class.forName(className).getConstructor(Activity.class).newInstance(mContext);
		} catch (Exception e) {
			Log.e(TAG, "create plugin " + className + " failed", e);
		}
		return null;
	}

	public Activity getContext() {
		return mContext;
	}

	public TWSDKParams getSDKParams() {
		return mSDKParams;
	}

	public TWUserAdapter getUser() {
		return mUserPlugin;
	}

	public TWPay getPay() {
		return mPayPlugin;
	}

	public TWActivityCallbackAdapter getActivityCallback() {
		return mActivityCallback;
	}

	public void setActivityCallback(TWActivityCallbackAdapter callback) {
		this.mActivityCallback = callback;
	}

	public void setTokenCallBack(TWAddNewCallBack.GetTokenData callBack) {
		this.mTokenCallBack = callBack;
	}

	/**
	 * Init result of the channel SDK: 1 is success, which the game gets as 0.
	 */
	public void onResult(final int code, String msg) {
		Log.i(TAG, "onResult " + code + " " + msg);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For example, code 1 reaches the game as 0, while 0, 2 or -5 all reach it as -1.
				mCallBack.onInitResult(code == 1 ? 0 : -1);
			}
		});
	}

	/**
	 * The channel login is checked with the platform server; a good answer becomes the session and
	 * the game's token.
	 */
	public void onLoginResult(final String loginParam) {
		// The server check is network work, so it runs on a new thread and only the callbacks go
		// back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as a failure token, so a refusal, a null answer or any exception reports
				// (false, 0, null).
				TWUToken token = new TWUToken(false, 0, null);
				try {
					LoginReturn result = new LoginService().thirdLogin(loginParam, TwBaseInfo.gAppId);
					if (result != null && result.getRet() == 1) {
						// A non-numeric uid throws inside the try, so it also ends in the failure
						// token, and in that case gSessionObj is not set.
						token = new TWUToken(true, Integer.parseInt(result.getUid()), result.getSessionid());
						// Stored globally so that twPay and submitExtendData can later read the
						// user's name and uid.
						TwBaseInfo.gSessionObj = result;
					} else {
						Log.i(TAG, "third login refused");
					}
				} catch (Exception e) {
					Log.e(TAG, "third login failed", e);
				}
				final TWUToken loginToken = token;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The token hook runs first and only on success. The game's onLoginResult
						// runs after it in every case.
						if (loginToken.isSuc() && mTokenCallBack != null) {
							mTokenCallBack.onGetTokenData();
						}
						mCallBack.onLoginResult(loginToken);
					}
				});
			}
		}).start();
	}

	public void onLogout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reports the same -82 that TwPlatform's own logout passes to onLogoutResult.
				mCallBack.onLogoutResult(-82);
			}
		});
	}

	public void onExitResult(final boolean flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCallBack.onExit(flag);
			}
		});
	}

	/**
	 * Needs the activity stored by init. All callbacks run on that activity's UI thread.
	 */
	private void runOnUiThread(Runnable runnable) {
		mContext.runOnUiThread(runnable);
	}
}
