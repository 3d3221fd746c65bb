/*
 * Runs the register page (100). On its first resume it fetches a generated account and fills both
 * fields. The register button checks the input and registers from a worker thread. A status of -92
 * saves the account and tries an auto-login; if that returns 0, the page closes the dialogs, exits
 * the platform and signals the login-process handler. Every other outcome becomes a tip through
 * the listener. Quick-account replies and register replies are kept apart by their two tags.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.base.R;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.sdk.net.model.FastRegResult;

/**
 * 注册页（100）：快速账号，注册后直接登录
 */
public class TwRegisterInnerView extends TwFrameInnerView {

	private static final int TAG_QUICK = 1;
	private static final int TAG_REGISTER = 2;

	private Activity mActivity;
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private TextView mTips;

	public TwRegisterInnerView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_account_register, null);
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initChildView(View view) {
		mAccountEdit = (EditText) view.findViewById(R.id.tw_account_register_account);
		mPasswordEdit = (EditText) view.findViewById(R.id.tw_account_register_password);
		mTips = (TextView) view.findViewById(R.id.tw_account_register_tips);
		Button quick = (Button) view.findViewById(R.id.tw_account_register_quick);
		quick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getQuickAccount();
			}
		});
		Button register = (Button) view.findViewById(R.id.tw_register_button);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	protected void resume(boolean isInit, int position) {
		// Only the first resume fetches a quick account automatically. Later resumes keep whatever
		// the player typed.
		if (isInit) {
			getQuickAccount();
		}
	}

	private void getQuickAccount() {
		mTips.setText("正在获取快速账号...");
		final TwCallbackListener<FastRegResult> listener = new TwCallbackListener<FastRegResult>() {
			@Override
			public void callback(FastRegResult result) {
				// A reply is accepted only when it is non-null, its ret is 1 and its name is
				// non-empty. The password is copied without any check.
				if (result != null && result.getRet() == 1 && !TextUtils.isEmpty(result.getUname())) {
					mAccountEdit.setText(result.getUname());
					mPasswordEdit.setText(result.getPwd());
					mTips.setText("已为您生成账号和密码，请记住后点击注册");
				} else {
					mTips.setText("获取快速账号失败，请自己填写账号和密码");
				}
			}
		};
		AddCallBackListener(TAG_QUICK, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.callbackOnUiThread(mActivity, TwLoginControl.getInstance().getRandomAccount(mActivity));
			}
		}).start();
	}

	private void register() {
		final String account = mAccountEdit.getText().toString().trim();
		final String password = mPasswordEdit.getText().toString().trim();
		// The trimmed values are the ones checked and sent, so spaces around the input never reach
		// startRegister.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			mTips.setText("账号和密码不能为空");
			return;
		}
		mTips.setText("正在注册...");
		final TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer status) {
				// The switch maps each listed code to its tip, and any other value falls to the
				// default tip. For example, if startRegister returns -92 but auto-login does not
				// return 0, the account is still saved and this switch shows the auto-login-failed
				// tip.
				switch (status) {
				case -92:
					mTips.setText("注册成功，但自动登录失败，请返回用新账号登录");
					break;
				case -95:
					mTips.setText("注册失败：账号已存在");
					break;
				case -94:
					mTips.setText("注册失败：密码需为6-20位");
					break;
				case -99:
					mTips.setText("注册失败：网络异常，请稍后再试");
					break;
				default:
					mTips.setText("注册失败：账号需为4-20位字母、数字或下划线");
					break;
				}
			}
		};
		AddCallBackListener(TAG_REGISTER, listener, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = TwLoginControl.getInstance().startRegister(mActivity, account, password);
				if (status == -92) {// 新账号进登录框的账号列表
					TwLoginControl.addInfoToSharePreferences(mActivity, account, password);
				}
				// 悬浮窗开在游戏的界面上，本界面登录后就关闭
				Activity game = TWSDK.getInstance().getContext();
				// Auto-login uses the SDK's game activity when there is one, and this page's
				// activity otherwise. It runs only for -92, and only a return of 0 counts as
				// logged in.
				if (status == -92 && TwLoginControl.getInstance().startAutoLogin(game != null ? game : mActivity, account, password, true) == 0) {
					// 已登录：离开本页也要通知游戏
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, "注册成功，已登录 " + account, Toast.LENGTH_LONG).show();
							// The login-process handler gets message 0 only if it is set. The
							// dialogs are cleared before the platform exits.
							if (EltaTorCallBackListener.mOnLoginProcessListener != null) {
								EltaTorCallBackListener.mOnLoginProcessListener.sendEmptyMessage(0);
							}
							TwLoginControl.clearAllDialog();
							TwChangeCenterView.exitPlatform();
						}
					});
					// Returning here means the listener never runs on the logged-in path. The
					// UI-thread block above replaces it.
					return;
				}
				listener.callbackOnUiThread(mActivity, status);
			}
		}).start();
	}
}
