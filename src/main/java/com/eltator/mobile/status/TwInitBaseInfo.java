/*
 * Reads the SIM subscriber ID from TelephonyManager, caches it in TwBaseInfo.gIMSI even when it is
 * null, and returns the same value.
 */
package com.eltator.mobile.status;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TwInitBaseInfo {

	/**
	 * 读取SIM卡的IMSI, 没有SIM卡时为null
	 */
	public static String initIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		TwBaseInfo.gIMSI = tm.getSubscriberId();
		return TwBaseInfo.gIMSI;
	}
}
