/*
 * Holds the FrameLayout given at construction and returns it unchanged; the frame cannot be
 * replaced later.
 */
package com.eltator.mobile.widget;

import android.widget.FrameLayout;

/**
 * 持有显示内页的框
 */
public class TwPlatformPanelHelper {

	private FrameLayout mFrameView;

	public TwPlatformPanelHelper(FrameLayout frameView) {
		mFrameView = frameView;
	}

	public FrameLayout getFrameView() {
		return mFrameView;
	}
}
