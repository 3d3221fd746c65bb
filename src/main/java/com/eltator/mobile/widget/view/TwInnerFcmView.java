/*
 * Submits a real name and ID number for anti-addiction verification. submit checks both fields,
 * calls SystemService.fcm on a new thread, and always reports exactly one Boolean back on the UI
 * thread. On success it marks the session, refreshes the person-center home page, shows a toast
 * and goes back.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.mobile.base.R;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.personcenter.fragment.TwPersonCenterFrgmentHomePage;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.sdk.net.service.SystemService;

import org.json.JSONObject;

/**
 * 防沉迷实名认证（608）
 */
public class TwInnerFcmView extends TwFrameInnerView {

	private static final String TAG = "TwInnerFcmView";
	private static final int TAG_FCM = 1;

	private Activity mActivity;
	private EditText mNameEdit;
	private EditText mIdCardEdit;
	private TextView mTips;

	public TwInnerFcmView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_fcm_layout, null);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initChildView(View view) {
		mNameEdit = (EditText) view.findViewById(R.id.tw_realname_edit);
		mIdCardEdit = (EditText) view.findViewById(R.id.tw_idcard_edit);
		mTips = (TextView) view.findViewById(R.id.tw_fcm_tips);
		view.findViewById(R.id.tw_fcm_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void resume(boolean isInit, int position) {
	}

	private void submit() {
		final String name = mNameEdit.getText().toString().trim();
		final String idCard = mIdCardEdit.getText().toString().trim();
		// Both fields are trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
			mTips.setText("请输入真实姓名和身份证号码");
			return;
		}
		mTips.setText("正在提交认证...");
		final TwCallbackListener<Boolean> listener = new TwCallbackListener<Boolean>() {
			@Override
			public void callback(Boolean ok) {
				if (ok) {
					// The session and the home page are updated before going back, so the person
					// center shows the verified state when it returns.
					TwBaseInfo.gSessionObj.setFcm("1");
					TwPersonCenterFrgmentHomePage.getInstance().setFcmStuta();
					Toast.makeText(mActivity, "实名认证成功", Toast.LENGTH_SHORT).show();
					TwChangeCenterView.back(mActivity);
				} else {
					mTips.setText("实名认证失败，请检查姓名和身份证号码");
				}
			}
		};
		AddCallBackListener(TAG_FCM, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					String result = SystemService.getInstance().fcm(TwBaseInfo.gAppId, name, idCard);
					// Success needs a non-null JSON reply whose ret is 1: {"ret":1} gives true,
					// while {"ret":0} or a reply with no ret gives false, because optInt returns 0
					// for a missing key.
					ok = result != null && new JSONObject(result).optInt("ret") == 1;
				} catch (Exception e) {
					// Network or JSON parse failures end up here and leave ok false, so the
					// listener still receives a result.
					Log.e(TAG, "fcm", e);
				}
				listener.callbackOnUiThread(mActivity, ok);
			}
		}).start();
	}
}
