/*
 * Process-wide mutable state held in public static fields: screen orientation, app and channel
 * identifiers, a Context, and the current login result.
 */
package com.eltator.mobile.status;

import android.content.Context;

import com.eltator.sdk.net.model.LoginReturn;

public class TwBaseInfo {

	public static int screenOrientation = 1;
	
	public static boolean gIsPayCallback = false;
	
	public static String gAppId = "";
	
	/**
	 * Has no initializer, so it starts as null, unlike gAppId and gAppKey, which start empty.
	 */
	public static String gPageNumber;
	
	public static String gAppKey = "";
	
	public static Context gContext = null;
	
	public static String gChannelId = null;
	
	public static String gIMSI = null;
	
	/**
	 * Volatile, so a login result written on one thread is seen by readers on others.
	 */
	public static volatile LoginReturn gSessionObj = null;
	
}
