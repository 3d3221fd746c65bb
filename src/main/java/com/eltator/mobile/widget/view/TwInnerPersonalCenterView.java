/*
 * Hosts the person-centre page (600) by inflating a layout that holds a frame. On the first resume
 * only, it swaps the home-page fragment into that frame through the activity's fragment manager.
 * Variable setup and child-view setup are empty. The stored activity is kept only for that
 * fragment transaction.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.eltator.mobile.base.R;
import com.eltator.mobile.personcenter.fragment.TwPersonCenterFrgmentHomePage;
import com.eltator.mobile.widget.TwFrameInnerView;

/**
 * 个人中心（600）：装着个人中心主页面
 */
public class TwInnerPersonalCenterView extends TwFrameInnerView {

	private Activity mActivity;

	public TwInnerPersonalCenterView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_personal_center, null);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initChildView(View view) {
	}

	@Override
	protected void resume(boolean isInit, int position) {
		// 本页已在界面中，容器才找得到
		if (isInit) {
			mActivity.getFragmentManager().beginTransaction()
					.replace(R.id.tw_personcenter_frame, TwPersonCenterFrgmentHomePage.getInstance()).commit();
		}
	}
}
