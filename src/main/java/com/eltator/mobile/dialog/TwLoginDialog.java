/*
 * Shows the login dialog, fills the fields from a saved-account drop-down and starts the login
 * through TwLoginControl. onClick checks the input, registers this dialog's main-thread handler
 * with TwLoginControl and then starts the login thread. The thread's status codes come back to
 * that handler, which either closes the dialog and tells the game's login listener, or shows an
 * error. Saved accounts sit in a static list shared by every instance, and setList must be called
 * before the history button can show anything.
 */
package com.eltator.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.base.R;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.sdk.net.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/** 平台登录框 */
public class TwLoginDialog extends Dialog implements View.OnClickListener {

	/** 保存的账号，由 TwLoginControl.createLoginDialog 设置 */
	private static List<LoginInfo> mList;

	private Context mContext;

	private LinearLayout mPanel;
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private Button mMoreButton;
	private ListView mHistoryList;
	private TextView mMsgText;
	private Button mLoginButton;
	private TextView mRegisterText;
	private TextView mForgetText;

	/** 密码框中的密码是否为玩家输入 */
	private boolean mIsInput;
	/** 填入的保存密码，改过则视为玩家输入 */
	private String mSavedPassword = "";

	/** 收 LoginThread 的原始状态 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the main looper, so it can update the dialog's views even though
			// the codes are sent from a worker thread.
			switch (msg.what) {
			case -96:// 成功
				dismiss();
				// Removes the handler that onClick registered before the game's listener is told
				// about the success.
				TwLoginControl.setmHandler(null);
				if (EltaTorCallBackListener.mOnLoginProcessListener != null) {
					EltaTorCallBackListener.mOnLoginProcessListener.sendEmptyMessage(0);
				}
				break;
			case -98:
				showMsg("密码错误");
				break;
			case -97:
				showMsg("账号不存在");
				break;
			// Any code other than the three listed, -99 included, gets the generic retry message.
			default:// -99
				showMsg("登录失败，请稍后重试");
				break;
			}
		}
	};

	public TwLoginDialog(Context context) {
		super(context);
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tw_login);

		mPanel = (LinearLayout) findViewById(R.id.tw_login_panel);
		mAccountEdit = (EditText) findViewById(R.id.tw_account_login_account);
		mPasswordEdit = (EditText) findViewById(R.id.tw_account_login_password);
		mMoreButton = (Button) findViewById(R.id.tw_account_login_more);
		mHistoryList = (ListView) findViewById(R.id.tw_login_history_list);
		mMsgText = (TextView) findViewById(R.id.tw_login_msg);
		mLoginButton = (Button) findViewById(R.id.tw_account_login_log);
		mRegisterText = (TextView) findViewById(R.id.tw_account_login_reg);
		mForgetText = (TextView) findViewById(R.id.tw_login_forget_password);

		mMoreButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mRegisterText.setOnClickListener(this);
		mForgetText.setOnClickListener(this);
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中保存的账号：填入账号和保存的密码
				LoginInfo mLoginInfo = mList.get(position);
				// The list position indexes mList directly, which works because onClick builds the
				// adapter from mList in the same order.
				setAccountText(mLoginInfo.getU());
				setPasswordText(mLoginInfo.getP());
				mIsInput = false;
				mHistoryList.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The field is static, so the list set here is shared by every dialog created afterwards; a
	 * null or empty list leaves the history button doing nothing.
	 */
	public static void setList(List<LoginInfo> list) {
		mList = list;
	}

	public void setViewSize(RelativeLayout.LayoutParams params) {
		mPanel.setLayoutParams(params);
		// The window fills the screen width only when the panel's width is MATCH_PARENT; any other
		// width, fixed pixel sizes included, makes it wrap the panel, and the height always wraps.
		getWindow().setLayout(params.width == ViewGroup.LayoutParams.MATCH_PARENT
				? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setAccountText(String account) {
		mAccountEdit.setText(account);
	}

	public void setPasswordText(String password) {
		// A null password is stored as empty text, so the equals check in onClick never meets
		// null.
		mSavedPassword = password == null ? "" : password;
		mPasswordEdit.setText(password);
	}

	public void setIsInput(boolean isInput) {
		this.mIsInput = isInput;
	}

	private void showMsg(String msg) {
		mMsgText.setText(msg);
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v == mLoginButton) {
			// Only the account is trimmed; the password is sent exactly as typed, spaces included.
			String account = mAccountEdit.getText().toString().trim();
			String password = mPasswordEdit.getText().toString();
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				showMsg("请输入账号和密码");
				return;
			}
			mMsgText.setText("正在登录...");
			// The password counts as typed if the flag says so or it no longer equals the saved
			// one: a saved "abc" left untouched gives false, and editing it to "abcd" gives true.
			boolean isInput = mIsInput || !password.equals(mSavedPassword);
			// The handler is registered before the thread starts, so even the first status reaches
			// this dialog.
			TwLoginControl.setmHandler(mHandler);
			TwLoginControl.getInstance().startLoginThread(mContext, account, password, isInput);
		} else if (v == mMoreButton) {
			// The button toggles the list: a visible list is hidden, and otherwise the list is
			// rebuilt from the current mList each time it opens.
			if (mHistoryList.getVisibility() == View.VISIBLE) {
				mHistoryList.setVisibility(View.GONE);
			} else if (mList != null && mList.size() > 0) {
				List<String> accounts = new ArrayList<String>();
				for (LoginInfo mLoginInfo : mList) {
					accounts.add(mLoginInfo.getU());
				}
				mHistoryList.setAdapter(new ArrayAdapter<String>(mContext,
						R.layout.tw_login_history_item, R.id.tw_history_account, accounts));
				mHistoryList.setVisibility(View.VISIBLE);
			}
		} else if (v == mRegisterText) {
			TwChangeCenterView.toShowView(mContext, 0, 100);
		} else if (v == mForgetText) {
			// Page 604 is the forget-password page handled by TwInnerForgetPwdView.
			TwChangeCenterView.toShowView(mContext, 0, 604);
		}
	}
}
