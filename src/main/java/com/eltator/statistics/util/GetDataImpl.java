/*
 * Keeps one instance bound to the application context. Each activateGame call builds a URL-encoded
 * form body from the map and POSTs it on a new thread. Failures are only logged, and nothing
 * returns to the caller.
 */
package com.eltator.statistics.util;

import android.content.Context;

import com.eltator.mobile.log.Log;
import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.HttpUtility;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the statistics calls to the server.
 */
public class GetDataImpl {

	private static final String TAG = "GetDataImpl";

	private static GetDataImpl mInstance;

	private Context mContext;

	private GetDataImpl(Context context) {
		// Only the first getInstance call creates the instance, so later calls ignore their
		// context argument.
		this.mContext = context.getApplicationContext();
	}

	public static GetDataImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GetDataImpl(context);
		}
		return mInstance;
	}

	/**
	 * Posts the params to the url off the UI thread. On a 200 answer, and when saveFlag is set, the
	 * game counts as activated.
	 */
	public void activateGame(final String url, final Map<String, String> params, final boolean saveFlag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder data = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (data.length() > 0) {
							data.append("&");
						}
						String value = entry.getValue() == null ? "" : entry.getValue();
						// Keys go in raw and values are URL-encoded, with null written as empty.
						// For example, {a="x y", b=null} gives "a=x+y&b=", in the map's iteration
						// order.
						data.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpCallResult result = new HttpUtility().callHttpRequestAndResponse(url, "utf8", data.toString(),
							HttpUtility.HttpMethod.POST);
					Log.i(TAG, "activate state : " + result.state);
					// The flag is set only on an exact 200 when saveFlag is true. A 408 timeout or
					// a -1 error just logs the state.
					if (result.state == 200 && saveFlag) {
						Util.setActivateFlag("yes", mContext);
					}
				} catch (Exception e) {
					// A null map or an encoding failure also lands here, so the thread ends
					// quietly after logging.
					Log.e(TAG, "activate failed", e);
				}
			}
		}).start();
	}
}
