/*
 * Runs the reset-password page, which works on the account handed over under page id 605. The
 * player enters the new password twice, and the page sends it from a worker thread. The worker's
 * status comes back through the registered listener. A status of 1 shows a toast and exits the
 * platform, and any other status shows a failure tip. Input is checked in a fixed order: account
 * present, then password non-empty, then both entries equal.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.base.R;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.mobile.widget.TwTransferInfo;

/**
 * 重设密码（605）：账号由忘记密码页（604）传来
 */
public class TwInnerResetPasswordView extends TwFrameInnerView {

	private static final int TAG_RESET = 1;

	private Activity mActivity;
	private String mAccount;
	private EditText mNewPwdEdit;
	private EditText mConfirmEdit;
	private TextView mTips;

	public TwInnerResetPasswordView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_set_password, null);
	}

	@Override
	protected void initVariable() {
		// The entry is read once and then removed. A page built later without a fresh handover
		// therefore has a null mAccount, and its button only shows the no-account tip.
		TwTransferInfo info = TwChangeCenterView.getTransferInfo(605);
		if (info != null) {
			mAccount = (String) info.get("account");
			TwChangeCenterView.removeTransferInfo(605);
		}
	}

	@Override
	protected void initChildView(View view) {
		TextView account = (TextView) view.findViewById(R.id.tw_set_password_account);
		// String concatenation would print a null account as "null", so a null account is shown as
		// an empty label instead.
		account.setText("账号：" + (mAccount == null ? "" : mAccount));
		mNewPwdEdit = (EditText) view.findViewById(R.id.tw_set_password_new);
		mConfirmEdit = (EditText) view.findViewById(R.id.tw_set_password_confirm);
		mTips = (TextView) view.findViewById(R.id.tw_set_password_tips);
		view.findViewById(R.id.tw_set_password_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	@Override
	protected void resume(boolean isInit, int position) {
	}

	private void resetPassword() {
		// Both entries are trimmed before comparing, so " abc " matches "abc". A password made
		// only of spaces counts as empty.
		final String newPwd = mNewPwdEdit.getText().toString().trim();
		String confirm = mConfirmEdit.getText().toString().trim();
		if (mAccount == null) {
			mTips.setText("没有要找回的账号，请返回重新验证");
			return;
		}
		if (TextUtils.isEmpty(newPwd)) {
			mTips.setText("请输入新密码");
			return;
		}
		if (!newPwd.equals(confirm)) {
			mTips.setText("两次输入的密码不一致");
			return;
		}
		mTips.setText("正在重设密码...");
		final TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer status) {
				if (status == 1) {
					Toast.makeText(mActivity, "密码已重设，请用新密码登录", Toast.LENGTH_LONG).show();
					TwChangeCenterView.exitPlatform();
				} else {
					mTips.setText("重设密码失败，请稍后再试");
				}
			}
		};
		// The listener is registered with the page under TAG_RESET before the worker thread
		// starts.
		AddCallBackListener(TAG_RESET, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// startFindPassword gets the stored account and the trimmed new password. Its
				// integer status reaches callback through callbackOnUiThread with the activity.
				listener.callbackOnUiThread(mActivity, TwLoginControl.getInstance().startFindPassword(mActivity, mAccount, newPwd));
			}
		}).start();
	}
}
