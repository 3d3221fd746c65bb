/*
 * Runs each download on a new thread of its own, which runs TwDownUtilTask with the given
 * arguments; callers get no handle, so a download cannot be cancelled or joined.
 */
package com.eltator.mobile.netControl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** 下载工具：在后台线程取数据，在主线程回调 */
public class TwDownUtil {

	/** 主线程，回调在这里执行 */
	public static Handler handler = new Handler(Looper.getMainLooper());

	public interface OnDownCompelet {
		void downCompelet(String url, Object result, Context context);
	}

	/**
	 * 后台下载
	 * 
	 * @param type 0 JSON 文本，1 图片
	 * @param url
	 * @param downHandler 失败时收 Constants.HANDLER_ERROR，可为 null
	 * @param context
	 * @param onDownCompelet
	 */
	public static void downLoad(int type, String url, Handler downHandler, Context context,
			OnDownCompelet onDownCompelet) {
		// One thread is started per call, with no pool and no limit.
		new Thread(new TwDownUtilTask(type, url, downHandler, context, onDownCompelet)).start();
	}
}
