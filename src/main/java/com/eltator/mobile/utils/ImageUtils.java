/*
 * Reads the screen size in pixels and keeps strings, flags and saved accounts in one private
 * preferences file, eltator_sdk. Saved accounts round-trip as JSON text: saveLoginInfo builds the
 * text, the caller stores it under its own key, and getLoginInfo turns it back into LoginInfo
 * objects.
 */
package com.eltator.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltator.mobile.log.Log;
import com.eltator.sdk.net.model.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 屏幕尺寸与本地保存（一个 SharedPreferences 文件） */
public class ImageUtils {

	private static final String TAG = "ImageUtils";

	private static final String PREFERENCES_NAME = "eltator_sdk";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static float getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 没有保存时返回 null */
	public static String getStringKeyForValue(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void setSharePreferences(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk by the time the method returns.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setSharePreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 读出 saveLoginInfo 生成的账号列表，格式 [{"u":"账号","p":"密码的 md5"},...]
	 */
	public static List<LoginInfo> getLoginInfo(Context context, String text) {
		List<LoginInfo> list = new ArrayList<LoginInfo>();
		try {
			// A parse error stops the loop but keeps the entries already read: if the second of
			// three elements is not an object, the list holds only the first.
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				LoginInfo mLoginInfo = new LoginInfo();
				// A missing key reads back as an empty string, not null.
				mLoginInfo.setU(object.optString("u"));
				mLoginInfo.setP(object.optString("p"));
				list.add(mLoginInfo);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getLoginInfo", e);
		}
		return list;
	}

	/**
	 * 账号列表转为保存用的文本，由调用者存到 key 下
	 */
	public static String saveLoginInfo(Context context, String key, List<LoginInfo> list) {
		JSONArray array = new JSONArray();
		try {
			for (LoginInfo mLoginInfo : list) {
				JSONObject object = new JSONObject();
				// org.json drops a key whose value is null, so a null account or password is saved
				// without that key and reads back as empty.
				object.put("u", mLoginInfo.getU());
				object.put("p", mLoginInfo.getP());
				array.put(object);
			}
		} catch (JSONException e) {
			Log.e(TAG, "saveLoginInfo", e);
		}
		return array.toString();
	}
}
