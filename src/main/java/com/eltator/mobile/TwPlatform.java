/*
 * Facade that the game calls. twInitSDK sets the shared ids and starts TWSDK. Login and pay each
 * ask the server on a worker thread, then pick either the own screens or the TWSDK plug-ins on the
 * UI thread. Own results come in through onOwnLoginProcess and channel results through TWSDK. Both
 * reach the game through the one callback. The mIsOwnLogin flag, set by the own login, decides how
 * twLogout proceeds. The twOn methods forward activity events to TWSDK's adapter.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltator.game.sdk.TWPay;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserAdapter;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.dialogfragment.Twdialogfragment;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.gamenotice.TwShowGameNotice;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwTransferInfo;
import com.eltator.sdk.net.model.LoginReturn;
import com.eltator.sdk.net.service.PayService;
import com.eltator.sdk.net.service.SystemService;
import com.eltator.statistics.util.Util;

import org.json.JSONObject;

/**
 * The platform SDK the game calls. The server decides per login and per payment whether the
 * platform's own screens or the channel SDK (through TWSDK's plug-ins) do the work.
 */
public class TwPlatform {

	private static final String TAG = "TwPlatform";

	/** Request code and page of the own pay centre. */
	private static final int PAY_CENTER_PAGE = 9001;

	private static TwPlatform mInstance;

	/**
	 * The same object that TWSDK.init receives, so both own results and channel results reach the
	 * game through it.
	 */
	private TwConnectSDK.TwSDKCallBack mCallBack;

	/** Set by a successful own login, cleared by its logout. */
	private boolean mIsOwnLogin = false;

	public static TwPlatform getInstance() {
		if (mInstance == null) {
			mInstance = new TwPlatform();
		}
		return mInstance;
	}

	/**
	 * Needs TWSDK.onAppCreate to have loaded the params already, because TW_APPKEY is read from
	 * them here.
	 */
	public void twInitSDK(Activity activity, Bundle savedInstanceState, TwConnectSDK.TwSDKCallBack callBack) {
		mCallBack = callBack;
		// The meta-data int is turned into text, which the server calls and the channel login
		// check then send as the app id.
		TwBaseInfo.gAppId = Util.getIntFromMateData(activity, "ELTATOR_GAME_ID") + "";
		TwBaseInfo.gAppKey = TWSDK.getInstance().getSDKParams().getString("TW_APPKEY");
		Util.activate(activity);
		TWSDK.getInstance().init(activity, callBack);
		// Forwarded after init, so the adapter TWSDK holds once the plug-ins are built is the one
		// that gets onCreate.
		TWSDK.getInstance().getActivityCallback().onCreate(savedInstanceState);
	}

	/**
	 * Stored globally. ControlCenterActivity and TwGameNotifyActivity apply it in onCreate, so set
	 * it before either one opens.
	 */
	public void twSetScreenOrientation(int orientation) {
		TwBaseInfo.screenOrientation = orientation;
	}

	/**
	 * Always returns the landscape constant, whatever has been stored with twSetScreenOrientation.
	 */
	public int getScreenLand() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	public String twGetAccount(Context context) {
		return ImageUtils.getStringKeyForValue(context, "eltator_account");
	}

	/**
	 * This meta-data value is sent as the platform type with the login flag, the pay flag and the
	 * role upload.
	 */
	public String twGetPlatformType(Activity activity) {
		return CommonFunctionUtils.getMetaData(activity, "Chnnelflag");
	}

	/**
	 * "1" from the server: the platform's own login; anything else, or no answer: the channel's.
	 */
	public void twLogin(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null if the request throws, and null counts as a channel login.
				String flag = null;
				try {
					flag = PayService.getInstance().getLoginPlatformFlag(TwBaseInfo.gAppId, twGetPlatformType(activity),
							CommonFunctionUtils.getAgentId(activity), CommonFunctionUtils.getPlaceId(activity));
				} catch (Exception e) {
					Log.e(TAG, "getLoginPlatformFlag failed", e);
				}
				Log.i(TAG, "login flag : " + flag);
				// For example, "1" opens the notice and the own login, while "0", "2" or null call
				// the user plug-in.
				final boolean ownLogin = "1".equals(flag);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ownLogin) {
							// The listener receives the own login's result codes and passes them
							// to onOwnLoginProcess along with this activity.
							TwShowGameNotice.getInstance().show(activity, new EltaTorCallBackListener.OnLoginProcessListener() {
								@Override
								public void sendEmptyMessage(int code) {
									onOwnLoginProcess(activity, code);
								}
							});
						} else {
							TWUserAdapter user = TWSDK.getInstance().getUser();
							// If the plug-in could not be created, nothing happens and the game
							// gets no login callback.
							if (user != null) {
								user.login();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Codes of the own login: 0 success (session in gSessionObj), -82/-83 logout, others failure.
	 */
	private void onOwnLoginProcess(Activity activity, int code) {
		Log.i(TAG, "own login process : " + code);
		// The own login must have stored gSessionObj before it sends 0, because the uid and
		// session are read from it here.
		if (code == 0) {
			// The own logout path in twLogout is used only while this flag is true.
			mIsOwnLogin = true;
			LoginReturn session = TwBaseInfo.gSessionObj;
			TwLoginControl.getInstance().uploadInfo(activity);
			mCallBack.onLoginResult(new TWUToken(true, Integer.parseInt(session.getUid()), session.getSessionid()));
		} else if (code == -82 || code == -83) {
			mIsOwnLogin = false;
			mCallBack.onLogoutResult(code);
		} else {
			// Any other code, for example -1, reaches the game as the failure token (false, 0,
			// null).
			mCallBack.onLoginResult(new TWUToken(false, 0, null));
		}
	}

	public void twLogout(final Activity activity) {
		// Chooses the path by the last own login: the own logout thread, or the channel plug-in's
		// logout.
		if (mIsOwnLogin) {
			twLogout(activity, new EltaTorCallBackListener.OnCallbackListener() {
				@Override
				public void callback(final int code) {
					// The logout result may come from the background logout thread, so the float
					// view and the callbacks are handled on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TwFloatView.getInstance().onDestroyFloatView();
							// -82 and -83 clear mIsOwnLogin and reach onLogoutResult. Any other
							// code reaches the game as a failed login.
							onOwnLoginProcess(activity, code);
						}
					});
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TWUserAdapter user = TWSDK.getInstance().getUser();
					if (user != null) {
						user.logout();
					}
				}
			});
		}
	}

	/**
	 * The own logout; the listener gets -82 (done) or -83.
	 */
	public void twLogout(Activity activity, EltaTorCallBackListener.OnCallbackListener listener) {
		// Stored in the static slot before the thread starts, so the thread reports to this
		// listener.
		EltaTorCallBackListener.mLogoutListener = listener;
		TwLoginControl.getInstance().startLogoutThread(activity);
	}

	public void TwExit(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TWUserAdapter user = TWSDK.getInstance().getUser();
				// When the plug-in lacks "exit", the game is told onExit(true) at once. Otherwise
				// the plug-in's result comes back through TWSDK.onExitResult.
				if (user != null && user.isSupportMethod("exit")) {
					user.exit();
				} else {
					mCallBack.onExit(true);
				}
			}
		});
	}

	/**
	 * "1" from the server: the own pay centre; empty, "0" or no answer: the channel; any other text
	 * is shown to the player.
	 */
	public void twPay(final Activity activity, final TWPayParams params) {
		// The flag request is network work, so it runs on a new thread. channelPay also runs on
		// this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String agentId = CommonFunctionUtils.getAgentId(activity);
				LoginReturn session = TwBaseInfo.gSessionObj;
				String flag = null;
				try {
					flag = PayService.getInstance().getChargePlatformFlag(TwBaseInfo.gAppId, twGetPlatformType(activity),
							session != null ? session.getUname() : "", agentId, CommonFunctionUtils.getPlaceId(activity));
				} catch (Exception e) {
					Log.e(TAG, "getChargePlatformFlag failed", e);
				}
				Log.i(TAG, "pay flag : " + flag);
				// For example, "1" opens the pay centre, while null, "" or "0" go to the channel.
				// Any other text, such as a message from the server, is shown in a dialog and no
				// payment starts.
				if ("1".equals(flag)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TwTransferInfo info = new TwTransferInfo();
							// The params are registered for PAY_CENTER_PAGE before the page is
							// opened, so the pay centre can read them under the key "params".
							info.put("params", params);
							TwChangeCenterView.setTransferInfo(PAY_CENTER_PAGE, info);
							TwChangeCenterView.toShowView(activity, 0, PAY_CENTER_PAGE);
						}
					});
				} else if (TextUtils.isEmpty(flag) || "0".equals(flag)) {
					channelPay(activity, params, agentId);
				} else {
					final String msg = flag;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new Twdialogfragment(msg).show(activity.getFragmentManager(), "tw_pay_intercept");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Gets the order id and notify address from the order address, then hands the params to the pay
	 * plug-in. Runs off the UI thread.
	 */
	private void channelPay(Activity activity, final TWPayParams params, String agentId) {
		// Any failure, whether the request, the JSON parsing or a missing "orderId" or
		// "notifyUrl", logs and returns. In that case nothing is paid and the game gets no
		// callback.
		try {
			String result = PayService.getInstance().getThirdOrderId(TwBaseInfo.gAppId, TwBaseInfo.gAppKey, agentId,
					params.getExtension(), TWSDK.getInstance().getSDKParams().getString("TW_ORDER_URL"));
			JSONObject order = new JSONObject(result);
			// Writes into the caller's own params object, which the plug-in then receives.
			params.setOrderID(order.getString("orderId"));
			params.setPayNotifyUrl(order.getString("notifyUrl"));
		} catch (Exception e) {
			Log.e(TAG, "getThirdOrderId failed", e);
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TWPay pay = TWSDK.getInstance().getPay();
				// The payment starts only if the pay plug-in exists and reports support for "pay".
				if (pay != null && pay.isSupportMethod("pay")) {
					pay.pay(params);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread. The plug-in gets the data first, if it supports it, and the
	 * server upload happens in every case.
	 */
	public void submitExtendData(Activity activity, TWUserExtraData extraData) {
		TWUserAdapter user = TWSDK.getInstance().getUser();
		if (user != null && user.isSupportMethod("submitExtraData")) {
			user.submitExtraData(extraData);
		}
		LoginReturn session = TwBaseInfo.gSessionObj;
		// The uid is sent as "" when there is no login session.
		SystemService.getInstance().upDataToServer(extraData.getDataType(), TwBaseInfo.gAppId, twGetPlatformType(activity),
				extraData.getServerID(), extraData.getServerName(), session != null ? session.getUid() : "",
				extraData.getRoleID(), extraData.getRoleName(), extraData.getRoleLevel(), extraData.getMoneyNum());
	}

	/**
	 * Like the other twOn methods, this forwards to whatever adapter TWSDK holds at the time of
	 * the call. The default adapter does nothing.
	 */
	public void twOnActivityResult(int requestCode, int resultCode, Intent data) {
		TWSDK.getInstance().getActivityCallback().onActivityResult(requestCode, resultCode, data);
	}

	public void twOnBackPressed() {
		TWSDK.getInstance().getActivityCallback().onBackPressed();
	}

	public void twOnConfigurationChanged(Configuration newConfig) {
		TWSDK.getInstance().getActivityCallback().onConfigurationChanged(newConfig);
	}

	public void twOnDestroy() {
		TWSDK.getInstance().getActivityCallback().onDestroy();
	}

	public void twOnNewIntent(Intent intent) {
		TWSDK.getInstance().getActivityCallback().onNewIntent(intent);
	}

	public void twOnPause() {
		TWSDK.getInstance().getActivityCallback().onPause();
	}

	public void twOnRestart() {
		TWSDK.getInstance().getActivityCallback().onRestart();
	}

	public void twOnResume() {
		TWSDK.getInstance().getActivityCallback().onResume();
	}

	public void twOnSaveInstanceState(Bundle outState) {
		TWSDK.getInstance().getActivityCallback().onSaveInstanceState(outState);
	}

	public void twOnStart() {
		TWSDK.getInstance().getActivityCallback().onStart();
	}

	public void twOnStop() {
		TWSDK.getInstance().getActivityCallback().onStop();
	}
}
