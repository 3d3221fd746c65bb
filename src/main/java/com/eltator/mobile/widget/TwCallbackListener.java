/*
 * Hands a background result to callback on the UI thread, unless destroy has been called by the
 * time it runs.
 */
package com.eltator.mobile.widget;

import android.app.Activity;

/**
 * 内页等待的结果。内页离开后（destroy）迟到的结果被丢弃
 */
public abstract class TwCallbackListener<T> {

	private volatile boolean mDestroyed = false;

	public abstract void callback(T result);

	/**
	 * 从任意线程交回结果，在界面线程执行 callback
	 */
	public void callbackOnUiThread(Activity activity, final T result) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked when the runnable runs, not when it is posted, so a result
				// queued before destroy is still dropped.
				if (!mDestroyed) {
					callback(result);
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
	}
}
