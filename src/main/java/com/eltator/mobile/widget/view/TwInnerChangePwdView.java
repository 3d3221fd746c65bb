/*
 * Changes the logged-in account's password. changePassword checks both fields and installs a
 * static change-password hook on EltaTorCallBackListener, which forwards the result code to a page
 * listener on the UI thread. It then starts TwLoginControl's change-password thread for the
 * account saved under eltator_account. Only code -84 is treated as success.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.base.R;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.sdk.net.utilss.MD5;

/**
 * 修改密码（602）
 */
public class TwInnerChangePwdView extends TwFrameInnerView {

	private static final int TAG_CHANGE = 1;

	private Activity mActivity;
	private EditText mOldPwdEdit;
	private EditText mNewPwdEdit;
	private TextView mTips;

	public TwInnerChangePwdView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_changepwd_layout, null);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initChildView(View view) {
		mOldPwdEdit = (EditText) view.findViewById(R.id.tw_changepwd_old_pwd);
		mNewPwdEdit = (EditText) view.findViewById(R.id.tw_changepwd_new_pwd);
		mTips = (TextView) view.findViewById(R.id.tw_changepwd_tips);
		view.findViewById(R.id.tw_changepwd_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
	}

	@Override
	protected void resume(boolean isInit, int position) {
	}

	private void changePassword() {
		String oldPwd = mOldPwdEdit.getText().toString().trim();
		final String newPwd = mNewPwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			mTips.setText("请输入原密码和新密码");
			return;
		}
		mTips.setText("正在修改密码...");
		final TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer status) {
				// On success, the MD5 of the new password replaces the value saved under
				// eltator_password, so the stored value matches the new password.
				if (status == -84) {
					ImageUtils.setSharePreferences(mActivity, "eltator_password", MD5.getMD5String(newPwd));
					Toast.makeText(mActivity, "密码修改成功", Toast.LENGTH_SHORT).show();
					TwChangeCenterView.back(mActivity);
				} else {
					mTips.setText("密码修改失败，请检查原密码");
				}
			}
		};
		AddCallBackListener(TAG_CHANGE, listener, true);
		// The hook is set before the thread starts so an early result is not missed. Because it is
		// static, a newer request replaces it and the older listener never gets a result.
		EltaTorCallBackListener.mChangePasswordListener = new EltaTorCallBackListener.OnCallbackListener() {
			@Override
			public void callback(int code) {
				listener.callbackOnUiThread(mActivity, code);
			}
		};
		// This is null when no account has been saved, and it is passed on unchecked.
		String account = ImageUtils.getStringKeyForValue(mActivity, "eltator_account");
		TwLoginControl.getInstance().startChangePasswordThread(mActivity, account, oldPwd, newPwd);
	}
}
