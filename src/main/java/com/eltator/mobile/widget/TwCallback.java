/*
 * Pairs an int tag with a pending callback listener; both fields are public and can be changed.
 */
package com.eltator.mobile.widget;

/**
 * 内页的回调及其标签
 */
public class TwCallback {

	public int mTag;

	public TwCallbackListener<?> mCallbackListener;

	public TwCallback(int tag, TwCallbackListener<?> listener) {
		mTag = tag;
		mCallbackListener = listener;
	}
}
