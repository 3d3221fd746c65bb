/*
 * Connects the game layer to the TwPlatform SDK. Game-facing overrides such as Login, Pay,
 * CreateRole, UpdatePlayerInfo and UpdateLevel build SDK requests from role fields held by the
 * base class. Each overridden lifecycle callback runs the base class first and then forwards to
 * TwPlatform. SDK results come back through the callback given to twInitSDK in onCreate and are
 * sent to the game with U3DInterface.SendMessage. Most requests are posted to the UI thread
 * through UnityPlayer.currentActivity.
 */
package com.zalrilin.sstx.eltator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.unity3d.player.UnityPlayer;
import com.zhwq.sstx.CommonActivityWithJPush;
import com.zhwq.sstx.MessageType;
import com.zhwq.sstx.U3DInterface;

public class MainActivity extends CommonActivityWithJPush {
	/**
	 * The last logged-in user id, 0 before the first login.
	 */
	private int uid = 0;
	/**
	 * Read from the manifest meta-data in onCreate; it becomes the "r" value in the login info.
	 */
	private String Chnnelflag ="";
	/**
	 * Taken from the eleventh space-separated field in UpdatePlayerInfo and sent as guild leader;
	 * it is null until such a field arrives.
	 */
	private String leaderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Chnnelflag = getManifestMeta(this, "Chnnelflag");
		// The orientation is set before twInitSDK runs.
		TwPlatform.getInstance().twSetScreenOrientation(TwPlatform.getInstance().getScreenLand());
		TwPlatform.getInstance().twInitSDK(this,savedInstanceState,new TwConnectSDK.TwSDKCallBack() {
			
			@Override
			public void onLoginResult(TWUToken result) {
				Log.i("eltator", "demo : get token success,  tokenInfo : " + result);
				if (result.isSuc()) {
					Print("U8SDK:\ufffd\ufffd\u0221Token\ufffd\u0279\ufffd:" + result.getUserID());
					// Format: "r=<flag>&userId=<id>&token=<token> <id>", with the user id also
					// placed after the space.
					String info = "r=" + Chnnelflag + "&userId=" + result.getUserID() + "&token=" + result.getToken() + " "
							+ result.getUserID();
					// the first login, or the same user id as the last login, is a plain login; otherwise
					// the account was switched
					if (uid == 0 || uid == result.getUserID())
						U3DInterface.SendMessage(MessageType.ON_LOGIN, info);
					else
						U3DInterface.SendMessage(MessageType.ON_CHANGE_USER, info);

					// Example: the first login as 42 sends ON_LOGIN and stores 42; 42 again sends
					// ON_LOGIN, while 57 sends ON_CHANGE_USER and stores 57. A failed result
					// leaves uid unchanged.
					uid = result.getUserID();

					Log.i("eltator", "userid : " + result.getUserID());
				} else {
					Log.i("U8SDK", "\ufffd\ufffd\u0221Token\u02a7\ufffd\ufffd");
				}
			}
			
			@Override
			public void onLogoutResult(int result) {
				U3DInterface.SendMessage(MessageType.ON_LOGOUT,null);
			}
			
			@Override
			public void onInitResult(int result) {
				if(result == 0)
					Print("U8----\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\u0279\ufffd");
				else
					Print("U8----\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\ufffd");
			}
			
			@Override
			public void onExit(boolean flag) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this); 
				// The dialog cannot be cancelled, so it closes only through a button. Confirm
				// calls exitListener.onSureExit if one is set, then finishes and ends the process;
				// cancel clears isOpenExit, which is set true once the dialog is shown.
				builder.setTitle("退出").setMessage("确定要退出游戏吗?").setCancelable(false).setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								if (null != MainActivity.this.exitListener)
									MainActivity.this.exitListener.onSureExit();

								dialog.dismiss();
								MainActivity.this.finish();
								System.exit(0);
							}
						}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								MainActivity.this.isOpenExit = false;
							}
						});
				builder.create().show();
				MainActivity.this.isOpenExit = true;

			}
		});
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TwPlatform.getInstance().twOnNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TwPlatform.getInstance().twOnStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TwPlatform.getInstance().twOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TwPlatform.getInstance().twOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TwPlatform.getInstance().twOnStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TwPlatform.getInstance().twOnDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		TwPlatform.getInstance().twOnRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TwPlatform.getInstance().twOnConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		TwPlatform.getInstance().twOnSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TwPlatform.getInstance().twOnActivityResult(requestCode, resultCode, data);
	}
	

	@SuppressWarnings("static-access")
	@Override
	public void Init() {
		super.Init();
		U3DInterface.Call("CheckLoginOut", "true");
		
	}
	
	@Override
	public void Login() {
		super.Login();
		// twLogin runs on the UI thread, while LoginOut calls twLogout on the calling thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TwPlatform.getInstance().twLogin(MainActivity.this);
			}
		});
	}
	
	@Override
	public void LoginOut() {
		super.LoginOut();
		TwPlatform.getInstance().twLogout(MainActivity.this);
	}

	@Override
	public void Exit() {

		TwPlatform.getInstance().TwExit(MainActivity.this);
	}

	@Override
	public void Pay(final String payInfo) {
		super.Pay(payInfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// payInfo: "<extension> <price>"
				String[] u3dinfo = payInfo.split(" ");
				TWPayParams params = new TWPayParams();
				params.setBuyNum(1);
				params.setCoinNum(Integer.parseInt(balance));
				params.setExtension(u3dinfo[0]);
				params.setPrice(Integer.parseInt(u3dinfo[1]));
				// Product id, name and description are fixed, so every purchase is the same
				// product.
				params.setProductId("207000010");
				params.setProductName("元宝");
				params.setProductDesc("元宝");
				params.setRoleId(roleId);
				params.setRoleLevel(Integer.parseInt(roleLevel));
				params.setRoleName(roleName);
				params.setServerId(zoneId + "");
				params.setServerName(zoneName);
				params.setVip(vip);
				TwPlatform.getInstance().twPay(MainActivity.this, params);
			}
		});
	
	}

	@Override
	public void CreateRole(String info) {
		super.CreateRole(info);
		Print("U8.\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u026b=" + info);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TWUserExtraData data = new TWUserExtraData();
				// Type 2 is role creation; money is "0", and unlike submitExtendData no create
				// time, guild or leader is set.
				data.setDataType(2);
				data.setRoleName(roleName);
				data.setServerID(zoneId);
				data.setServerName(zoneName);
				data.setRoleLevel(roleLevel);
				data.setRoleID(roleId);
				data.setMoneyNum("0");
				TwPlatform.getInstance().submitExtendData(MainActivity.this, data);
			}
		});
	}
	
	@Override
	public void UpdatePlayerInfo(String info) {
		super.UpdatePlayerInfo(info); 
		
		String []u3dinfo = info.split(" ");
		// With fewer than 11 fields, leaderName keeps its earlier value. Type 1 is then posted
		// before type 3.
		if(u3dinfo.length>=11)
			this.leaderName = u3dinfo[10];
		Print("U8---SDK---Leader:" + leaderName);
		submitExtendData(1);
		submitExtendData(3);
	}

	@Override
	public void UpdateLevel(int newlevel) {
		super.UpdateLevel(newlevel);
		Print("U8.\ufffd\u023c\ufffd\ufffd\ufffd\ufffd\ufffd=" + newlevel);
		// The report carries the inherited roleLevel field; newlevel itself is only printed here.
		submitExtendData(4);
	}

	private void submitExtendData(final int dataType) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TWUserExtraData data = new TWUserExtraData();
				data.setDataType(dataType);
				data.setRoleName(roleName);
				data.setServerID(zoneId);
				data.setServerName(zoneName);
				data.setRoleLevel(roleLevel);
				data.setRoleID(roleId);
				data.setMoneyNum(balance);
				// Long.parseLong throws NumberFormatException if roleCTime is null or not a
				// number, which stops this report.
				data.setRoleCreateTime(Long.parseLong(roleCTime));
				data.setGuildId(" ");
				data.setGuildName(partyName);
				data.setGuildLevel("0");
				data.setGuildLeader(leaderName);
				TwPlatform.getInstance().submitExtendData(MainActivity.this, data);
				Print("U8---SDK---Submit");
			}
		});
		
	}

	

}
