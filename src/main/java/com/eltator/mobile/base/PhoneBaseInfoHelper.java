/*
 * Static device queries built on Android system services, sysfs files under
 * /sys/devices/system/cpu and Build fields. Each returns a string or number ready to upload.
 */
package com.eltator.mobile.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 手机基本信息（上传设备信息用）
 */
public class PhoneBaseInfoHelper {

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// On Android this needs the phone-state permission. Without it the call throws a
		// SecurityException.
		return tm.getDeviceId();
	}

	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns "none" when there is no active network, or when the active one is not connected.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Wi-Fi returns "wifi". Any other type returns the system's type name, for example
		// "MOBILE".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName();
	}

	/**
	 * cpu最大频率(KHz)
	 */
	public static String getMaxCpuFreq() {
		try {
			// Reads only cpu0's value, taken from the first line of the file.
			BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String freq = reader.readLine();
			reader.close();
			return freq.trim();
		} catch (Exception e) {
			// Any failure, including a missing file or an empty first line that makes trim throw,
			// returns "N/A".
			return "N/A";
		}
	}

	public static int getNumCores() {
		File[] files = new File("/sys/devices/system/cpu/").listFiles();
		if (files == null) {
			return 1;
		}
		// Only "cpu" followed by digits matches, so entries such as "cpufreq" or "cpuidle" are not
		// counted. For example, cpu0 to cpu7 give 8.
		Pattern cpu = Pattern.compile("cpu[0-9]+");
		int cores = 0;
		for (File file : files) {
			if (cpu.matcher(file.getName()).matches()) {
				cores++;
			}
		}
		// Never returns less than 1, even when no entry matches.
		return Math.max(cores, 1);
	}

	/**
	 * 总内存(MB)
	 */
	public static String getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Converts bytes to MB with two integer divisions that drop the remainder. For example,
		// 3,000,000,000 bytes becomes 2,929,687 KB and then 2861.
		return String.valueOf(info.totalMem / 1024 / 1024);
	}

	/**
	 * [0] 机型, [1] Android版本
	 */
	public static String[] getSysVersion(Context context) {
		return new String[] { Build.MODEL, Build.VERSION.RELEASE };
	}
}
