/*
 * Forwards debug messages to the project's Log at debug level.
 */
package com.eltator.sdk.net.utilss;

import com.eltator.mobile.log.Log;

public class RuntimeContext {

	public static void writeDebugMsg(String tag, String msg) {
		Log.d(tag, msg);
	}
}
