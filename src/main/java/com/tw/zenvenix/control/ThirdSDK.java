/*
 * Connects a channel SDK reached through SFOnlineHelper to the BaseSDK hooks: init, login, logout,
 * pay, exit and role-data reporting each call SFOnlineHelper, and the results are passed on to
 * TWSDK. The single instance keeps the inherited state field up to date: init sets it to
 * StateIniting, a successful init callback to StateInited, and a successful login to StateLogined.
 * When loginAfterInit is set, the init callback clears it and starts loginSDK. pay uses the PRATE
 * value read by getParams, so getParams must run before pay.
 */
package com.tw.zenvenix.control;

import android.os.Bundle;
import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.eltator.game.sdk.TWActivityCallbackAdapter;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.tw.zenvenix.BaseSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSDK extends BaseSDK {
	private static ThirdSDK instance;

	/**
	 * Multiplier from the PRATE parameter, used by pay to build the item name; it stays 0 until
	 * getParams runs.
	 */
	private int pRate;
	private String mAppId;
	private String mAppKey;

	/**
	 * Creates the instance on the first call; later calls return the same object, so every caller
	 * shares state and pRate.
	 */
	public static ThirdSDK getInstance(){ 
		if (instance == null){
			instance = new ThirdSDK();
		}
		return instance;
	}
	
	@Override
	public void exit() {
		Log.i("eltator", "exit()");
		// onNoExiterProvide reports true to TWSDK.onExitResult; onSDKExit finishes the activity
		// and ends the process only when exitConfirmed is true, and does nothing otherwise.
		SFOnlineHelper.exit(TWSDK.getInstance().getContext(), new SFOnlineExitListener(){

			@Override
			public void onNoExiterProvide() {
				TWSDK.getInstance().onExitResult(true);
			}

			@Override
			public void onSDKExit(boolean exitConfirmed) {
				if(exitConfirmed)
				{
					TWSDK.getInstance().getContext().finish();
					System.exit(0);
				}
			}
			
		});
	}

	@Override
	protected void getParams(TWSDKParams params) {	
		Log.i("eltator", params.getString("PRATE"));
		// Integer.valueOf throws NumberFormatException if PRATE is not a whole number.
		pRate = Integer.valueOf(params.getString("PRATE"));
	}

	@Override
	protected void getTokenSuccess() {
		
		hideProgressDialog(TWSDK.getInstance().getContext());
	}


	@Override
	protected void init() {
		// Set before SFOnlineHelper.onCreate, so the state shows an init in progress until the
		// listener reports a result.
		state = SDKState.StateIniting;
		SFOnlineHelper.onCreate(TWSDK.getInstance().getContext(), new SFOnlineInitListener(){

			@Override
			public void onResponse(String result, String message) {
				// Only "success" (any case) moves the state to StateInited, reports 1 to TWSDK and
				// starts a login asked for before. "fail" lets the next login start init again, and
				// any other result is ignored.
				if(result.equalsIgnoreCase("success"))
				{
					Log.i("eltator","onCreate  success ");
					state = SDKState.StateInited; 
						TWSDK.getInstance().onResult(1,
								"init success");				
					if (loginAfterInit) {
						loginAfterInit = false;
						loginSDK();
					}
				}else if(result.equalsIgnoreCase("fail"))
				{
					Log.i("eltator","onCreate  fail ");
					state = SDKState.StateDefault;
				}
			}
			
		});
		// Forwards the activity's destroy, pause, restart, resume and stop events to
		// SFOnlineHelper; a back press also starts exit().
		TWSDK.getInstance().setActivityCallback(new TWActivityCallbackAdapter(){
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				ThirdSDK.this.exit();
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
			}

			@Override
			public void onDestroy() {
				super.onDestroy();
				SFOnlineHelper.onDestroy(TWSDK.getInstance().getContext());
			}

			@Override
			public void onPause() {
				SFOnlineHelper.onPause(TWSDK.getInstance().getContext());
			}

			@Override
			public void onRestart() {
				super.onRestart();
				SFOnlineHelper.onRestart(TWSDK.getInstance().getContext());
			}

			@Override
			public void onResume() {
				SFOnlineHelper.onResume(TWSDK.getInstance().getContext());
			}

			@Override
			public void onStop() {
				super.onStop();
				SFOnlineHelper.onStop(TWSDK.getInstance().getContext());
			}	
		});
		
	}

	@Override
	protected void login() {
		Log.i("eltator", "login()");
		// The listener is set before SFOnlineHelper.login so that this login's result reaches it;
		// onLoginFailed only logs, so on failure state is unchanged and TWSDK gets no result.
		SFOnlineHelper.setLoginListener(TWSDK.getInstance().getContext(), new SFOnlineLoginListener(){
			@Override
			public void onLoginFailed(String reason, Object customParams) {
				Log.i("eltator","onLoginFailed"); 
				
			}

			@Override
			public void onLoginSuccess(SFOnlineUser user, Object customParams) {
				Log.i("eltator","onLoginSuccess"); 
				state = SDKState.StateLogined;
				
				
				// The token is made a String by appending ""; the inherited getThirdLoginParam
				// combines the four user fields into the string passed to onLoginResult.
				String loginParam = getThirdLoginParam(user.getChannelUserId(), user.getToken()+"", user.getChannelId(), user.getProductCode());
				TWSDK.getInstance().onLoginResult(loginParam);
			}

			@Override
			public void onLogout(Object customParams) {
				Log.i("eltator","onLogout"); 
				TWSDK.getInstance().onLogout();
			}
			
		});
		SFOnlineHelper.login(TWSDK.getInstance().getContext(),"Login");
	}

	@Override
	protected void logout() {
		Log.i("eltator", "logout()");
		SFOnlineHelper.logout(TWSDK.getInstance().getContext(),"LoginOut");
		// TWSDK is told of the logout at once, without waiting for the channel's onLogout
		// callback.
		TWSDK.getInstance().onLogout();
	}


	@Override
	protected void pay(TWPayParams params) {
		// Example: price 6 and PRATE 10 give an amount of 600 and an item name of "60" followed by
		// the product name, with a count of 1. The listener only logs, so TWSDK hears nothing of
		// the pay result.
		Log.i("eltator", "params.getServerId() = " +	params.getServerId());
		Log.i("eltator", "params.getServerName() = " + params.getServerName());
		Log.i("eltator", "params.getPrice() = " + params.getPrice());
		Log.i("eltator", "params.getProductName() = " + params.getProductName());
		Log.i("eltator", "params.getOrderID() = " + params.getOrderID());
		
		// item name is the in-game amount (price times PRATE) followed by the product name
		SFOnlineHelper.pay(TWSDK.getInstance().getContext(),params.getPrice()*100, (params.getPrice()*pRate)+params.getProductName(),1
				, params.getOrderID(), params.getPayNotifyUrl(), new SFOnlinePayResultListener(){

					@Override
					public void onFailed(String result) {
						Log.i("eltator","onFailed="+result);
					}

					@Override
					public void onOderNo(String orderNo) {
						Log.i("eltator","onOderNo="+orderNo);
					}

					@Override
					public void onSuccess(String result) {
						Log.i("eltator","onSuccess="+result);
					}
			
		});
	}
	@Override
	public void submitExtendData(TWUserExtraData extraData) {
		// Null string fields become the placeholder 无, so every key is present; vip and the create
		// time go in unchanged.
		JSONObject object = new JSONObject();
		try {
			object.put("roleId", extraData.getRoleID()!=null?extraData.getRoleID():"无");
			object.put("roleName", extraData.getRoleName()!=null?extraData.getRoleName():"无");
			object.put("roleLevel", extraData.getRoleLevel()!=null?extraData.getRoleLevel():"无");
			object.put("zoneId", extraData.getServerID()!=null?extraData.getServerID():"无");
			object.put("zoneName", extraData.getServerName()!=null?extraData.getServerName():"无");
			object.put("balance", extraData.getMoneyNum()!=null?extraData.getMoneyNum():"无");
			object.put("vip", extraData.getVip());
			object.put("partyName", extraData.getGuildName()!=null?extraData.getGuildName():"无");
			object.put("roleCTime", extraData.getRoleCreateTime());
			object.put("roleLevelMTime", extraData.getRoleCreateTime());
			com.eltator.mobile.log.Log.i("eltator", object.toString());
		} catch (JSONException e) {
			// If a put fails, the partly built object is still sent below.
			e.printStackTrace();
		}
		// Type 3 sends role data unless the server id is "0".
		if((extraData.getDataType() == 3) && !("0".equals(extraData.getServerID())))
		{	
			Log.i("eltator", "extraData.getServerID() = "+ extraData.getServerID());
			SFOnlineHelper.setRoleData(TWSDK.getInstance().getContext(), extraData.getRoleID(), extraData.getRoleName(), extraData.getRoleLevel(), extraData.getServerID(), extraData.getServerName());
		}
		// Types 2, 4 and 1 send the JSON under "createrole", "levelup" and "enterServer"; any
		// other type except 3 sends nothing.
		if(extraData.getDataType() == 2)
		{
			SFOnlineHelper.setData(TWSDK.getInstance().getContext(),"createrole",object.toString());
		}
		if(extraData.getDataType() == 4)
		{
			SFOnlineHelper.setData(TWSDK.getInstance().getContext(),"levelup",object.toString());
		}
		if(extraData.getDataType() == 1)
		{
			SFOnlineHelper.setData(TWSDK.getInstance().getContext(),"enterServer",object.toString());
		}
	}

}
