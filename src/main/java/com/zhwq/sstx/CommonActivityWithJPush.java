/*
 * Extends the engine's activity with methods the game calls by name. Init, Login, LoginOut, Exit
 * and Pay only log here. CreateRole and UpdatePlayerInfo parse a space-separated role string into
 * the public role fields, and UpdateLevel overwrites only the level. The back key goes to the
 * platform instead of the default handling.
 */
package com.zhwq.sstx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: the engine calls the hooks below, the subclass bridges them to the SDK. The
 * role fields hold what the game last reported.
 */
public class CommonActivityWithJPush extends UnityPlayerActivity {

	private static final String TAG = "CommonActivity";

	public interface ExitListener {
		void onSureExit();
	}

	public ExitListener exitListener;
	public boolean isOpenExit = false;

	public String balance;
	public String roleId;
	public String roleLevel;
	public String roleName;
	public String zoneId;
	public String zoneName;
	public String vip;
	public String roleCTime;
	public String partyName;

	/**
	 * The back key goes to the SDK, which leads to the exit prompt.
	 */
	@Override
	public void onBackPressed() {
		TwPlatform.getInstance().twOnBackPressed();
	}

	public void Init() {
		Print("Init");
	}

	public void Login() {
		Print("Login");
	}

	public void LoginOut() {
		Print("LoginOut");
	}

	public void Exit() {
		Print("Exit");
	}

	public void Pay(String payInfo) {
		Print("Pay " + payInfo);
	}

	public void CreateRole(String info) {
		Print("CreateRole " + info);
		setRoleInfo(info);
	}

	public void UpdatePlayerInfo(String info) {
		Print("UpdatePlayerInfo " + info);
		setRoleInfo(info);
	}

	public void UpdateLevel(int newlevel) {
		// Stores the level as its decimal string, so 12 becomes "12". No other field changes.
		roleLevel = String.valueOf(newlevel);
	}

	/**
	 * Space-separated: roleId roleName roleLevel zoneId zoneName balance vip partyName roleCTime
	 * roleLevelMTime (leader). A shorter info keeps the earlier values of the missing fields.
	 */
	private void setRoleInfo(String info) {
		// split(" ") drops trailing empty strings but keeps inner ones. "7  Hero" gives ["7", "",
		// "Hero"], so roleName becomes empty and roleLevel becomes "Hero". Fields from index 9 on
		// are not read.
		String[] fields = info.split(" ");
		roleId = field(fields, 0, roleId);
		roleName = field(fields, 1, roleName);
		roleLevel = field(fields, 2, roleLevel);
		zoneId = field(fields, 3, zoneId);
		zoneName = field(fields, 4, zoneName);
		balance = field(fields, 5, balance);
		vip = field(fields, 6, vip);
		partyName = field(fields, 7, partyName);
		roleCTime = field(fields, 8, roleCTime);
	}

	private static String field(String[] fields, int index, String old) {
		// A two-field array keeps the old value for every index from 2 upward.
		return fields.length > index ? fields[index] : old;
	}

	public void Print(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Returns null when the package lookup fails (which is logged), when there is no meta-data, or
	 * when the key is missing. Bundle.getString also gives null for a value that is not a string.
	 */
	public static String getManifestMeta(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getManifestMeta " + name, e);
		}
		return null;
	}
}
