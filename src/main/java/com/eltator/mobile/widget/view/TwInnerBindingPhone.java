/*
 * Binds a phone number in two requests. getCode and bind each check their field, show a progress
 * tip and register a listener under their own tag. Each then runs its TwLoginControl call on a new
 * thread and returns the status through callbackOnUiThread, so the UI is updated on the main
 * thread and the update is skipped once the listener is destroyed. Only status 1 counts as
 * success.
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
import com.eltator.mobile.personcenter.fragment.TwPersonCenterFrgmentHomePage;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;

/**
 * 绑定手机（603）：先取验证码，再用验证码绑定
 */
public class TwInnerBindingPhone extends TwFrameInnerView {

	private static final int TAG_CODE = 1;
	private static final int TAG_BIND = 2;

	private Activity mActivity;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private TextView mTips;

	public TwInnerBindingPhone(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_bindingphone_layout, null);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initChildView(View view) {
		mPhoneEdit = (EditText) view.findViewById(R.id.tw_bindingphone_phone_edit);
		mCodeEdit = (EditText) view.findViewById(R.id.tw_bindingphone_code_edit);
		mTips = (TextView) view.findViewById(R.id.tw_bindingphone_tips);
		view.findViewById(R.id.tw_bindingphone_code_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		view.findViewById(R.id.tw_binding_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
	}

	@Override
	protected void resume(boolean isInit, int position) {
	}

	private void getCode() {
		// Only the phone field is checked here; the later bind request sends just the code, not
		// the phone number.
		final String phone = mPhoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mTips.setText("请输入手机号码");
			return;
		}
		mTips.setText("正在发送验证码...");
		final TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer status) {
				if (status == 1) {
					mTips.setText("验证码已发送，请查收短信");
				} else {
					mTips.setText("获取验证码失败，请检查手机号码");
				}
			}
		};
		AddCallBackListener(TAG_CODE, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking call runs on the worker thread, and only its returned status is
				// passed to the UI thread.
				listener.callbackOnUiThread(mActivity, TwLoginControl.getInstance().startGetBindingCode(mActivity, phone));
			}
		}).start();
	}

	private void bind() {
		final String code = mCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			mTips.setText("请输入验证码");
			return;
		}
		mTips.setText("正在绑定...");
		final TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer status) {
				if (status == 1) {
					// The session and the home page are updated before going back, so the person
					// center already shows the phone as bound when it returns.
					TwBaseInfo.gSessionObj.setBindPhone("1");
					TwPersonCenterFrgmentHomePage.getInstance().onBindPhoneSucListener();
					Toast.makeText(mActivity, "手机绑定成功", Toast.LENGTH_SHORT).show();
					TwChangeCenterView.back(mActivity);
				} else {
					mTips.setText("绑定失败，请检查验证码");
				}
			}
		};
		AddCallBackListener(TAG_BIND, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.callbackOnUiThread(mActivity, TwLoginControl.getInstance().startGetBinding(mActivity, code));
			}
		}).start();
	}
}
