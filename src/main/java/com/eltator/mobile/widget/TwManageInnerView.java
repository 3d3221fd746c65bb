/*
 * Contract for the inner-page host, so that page switching can reach its activity, panel frame and
 * current index and move between pages.
 */
package com.eltator.mobile.widget;

import android.app.Activity;

/**
 * 内页管理者（ControlCenterActivity），TwChangeCenterView 通过它切换内页
 */
public interface TwManageInnerView {

	void exit();

	Activity getActivity();

	TwPlatformPanelHelper getHelper();

	int getIndex();

	void initCenterView(int categoryId, int pageId);

	void initView(int requestCode);

	void showBackView();

	void showNextInnerView(int pageId);
}
