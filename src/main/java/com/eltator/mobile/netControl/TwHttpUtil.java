/*
 * Fetches a URL with a plain GET and returns the body as UTF-8 text or as a decoded bitmap. Both
 * public methods go through get, which returns the raw bytes only for HTTP 200. For any other code
 * or an exception, get logs the problem, sends HANDLER_ERROR to the handler if one was given, and
 * returns null.
 */
package com.eltator.mobile.netControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** GET 请求，失败时返回 null */
public class TwHttpUtil {

	private static final String TAG = "TwHttpUtil";

	/**
	 * The timeout is in milliseconds and is applied separately to connecting and to reading, so a
	 * slow request can wait about 15 seconds for each.
	 */
	private static final int TIMEOUT = 15000;

	public static String getJSON(String url, Handler handler, Context context) {
		byte[] data = get(url, handler);
		if (data == null) {
			return null;
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	public static Bitmap getBitmap(String url, Handler handler, Context context) {
		byte[] data = get(url, handler);
		if (data == null) {
			return null;
		}
		// If the bytes are not a decodable image, BitmapFactory returns null, and in that case the
		// handler is not notified.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 读出响应内容，非 200 或出错时返回 null 并通知 handler */
	private static byte[] get(String url, Handler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				return out.toByteArray();
			}
			Log.d(TAG, url + " code:" + conn.getResponseCode());
		} catch (Exception e) {
			Log.e(TAG, "get " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(Constants.HANDLER_ERROR);
		}
		return null;
	}
}
