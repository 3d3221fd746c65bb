/*
 * Resets a forgotten password in two steps and then hands over to page 605. getCode sends the
 * account and phone to request a code; checkCode sends the account and code to verify it. Each
 * runs its TwLoginControl call on a new thread and returns the status through callbackOnUiThread
 * under its own tag. Only status 1 counts as success.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.base.R;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.mobile.widget.TwTransferInfo;

/**
 * 忘记密码（604）：账号和绑定的手机取验证码，验证通过后到重设密码（605）
 */
public class TwInnerForgetPwdView extends TwFrameInnerView {

	private static final int TAG_CODE = 1;
	private static final int TAG_CHECK = 2;

	private Activity mActivity;
	private EditText mAccountEdit;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private TextView mTips;

	public TwInnerForgetPwdView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_forgetpwd_layout, null);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initChildView(View view) {
		mAccountEdit = (EditText) view.findViewById(R.id.tw_forgetpwd_account_edit);
		mPhoneEdit = (EditText) view.findViewById(R.id.tw_forgetpwd_phone_edit);
		mCodeEdit = (EditText) view.findViewById(R.id.tw_forgetpwd_code_edit);
		mTips = (TextView) view.findViewById(R.id.tw_forgetpwd_tips);
		view.findViewById(R.id.tw_forgetpwd_phone_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		view.findViewById(R.id.tw_forgetpwd_code_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCode();
			}
		});
	}

	@Override
	protected void resume(boolean isInit, int position) {
	}

	private void getCode() {
		final String account = mAccountEdit.getText().toString().trim();
		final String phone = mPhoneEdit.getText().toString().trim();
		// If either trimmed field is empty, the request stops before any thread starts.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(phone)) {
			mTips.setText("请输入账号和绑定的手机号码");
			return;
		}
		mTips.setText("正在发送验证码...");
		final TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer status) {
				if (status == 1) {
					mTips.setText("验证码已发送到绑定的手机");
				} else {
					mTips.setText("获取验证码失败，请检查账号和手机号码");
				}
			}
		};
		AddCallBackListener(TAG_CODE, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both the request and its status handling start off the UI thread;
				// callbackOnUiThread brings the Integer back and drops it if the listener has been
				// destroyed.
				listener.callbackOnUiThread(mActivity, TwLoginControl.getInstance().startFindPasswordCode(mActivity, account, phone));
			}
		}).start();
	}

	private void checkCode() {
		// The account is read again rather than kept from getCode, so editing it between the steps
		// checks the code against the new account; the phone field is not used in this step.
		final String account = mAccountEdit.getText().toString().trim();
		final String code = mCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
			mTips.setText("请输入账号和验证码");
			return;
		}
		mTips.setText("正在验证...");
		final TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer status) {
				if (status == 1) {
					mTips.setText("验证通过");
					TwTransferInfo info = new TwTransferInfo();
					info.put("account", account);
					// The account is stored under request code 605 before the page switch, so it
					// is already there when page 605 looks it up.
					TwChangeCenterView.setTransferInfo(605, info);
					TwChangeCenterView.toShowNextView(605);
				} else {
					mTips.setText("验证码错误，请重新输入");
				}
			}
		};
		AddCallBackListener(TAG_CHECK, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.callbackOnUiThread(mActivity, TwLoginControl.getInstance().startPasswordCodeCheck(mActivity, account, code));
			}
		}).start();
	}
}
