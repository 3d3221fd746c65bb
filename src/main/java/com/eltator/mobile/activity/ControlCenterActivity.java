/*
 * Activity that hosts the platform's inner pages. Pages are created by number through
 * TwCreateInnerView and kept on a stack, and only the top page is attached to the frame.
 * showNextInnerView pushes a page, showBackView pops one, and initView replaces them all. Each
 * page leaving the stack, or being covered, gets executeListener(1). The activity registers itself
 * with TwChangeCenterView, which routes the back button, the back key and page requests to it.
 */
package com.eltator.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.eltator.mobile.base.R;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwCreateInnerView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.mobile.widget.TwManageInnerView;
import com.eltator.mobile.widget.TwPlatformPanelHelper;

import java.util.Stack;

/**
 * 平台内页的容器：按页面号创建内页，保存内页堆栈（下一页、返回、退出）
 */
public class ControlCenterActivity extends Activity implements TwManageInnerView {

	private static final String TAG = "ControlCenterActivity";

	private TwPlatformPanelHelper mHelper;

	/**
	 * The top of the stack is the page on screen. getIndex is size minus 1, so it is 0 for the
	 * first page and -1 for an empty stack.
	 */
	private Stack<TwFrameInnerView> mStack = new Stack<TwFrameInnerView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Applied before setContentView, using the orientation the game stored through
		// twSetScreenOrientation.
		setRequestedOrientation(TwBaseInfo.screenOrientation);
		setContentView(R.layout.tw_control_center);
		mHelper = new TwPlatformPanelHelper((FrameLayout) findViewById(R.id.tw_frame));
		findViewById(R.id.tw_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TwChangeCenterView.back(ControlCenterActivity.this);
			}
		});
		// Makes this activity the one that TwChangeCenterView.getActivity returns, which onDestroy
		// checks before unregistering.
		TwChangeCenterView.init(this);
		Intent intent = getIntent();
		// Both extras default to 0. The category is passed on but not used when choosing the page.
		initCenterView(intent.getIntExtra(TwChangeCenterView.INTENT_CATEGORY, 0),
				intent.getIntExtra(TwChangeCenterView.INTENT_VIEW, 0));
	}

	@Override
	protected void onDestroy() {
		// Every page still on the stack is notified from the bottom up, so none is left without
		// its executeListener(1).
		for (TwFrameInnerView view : mStack) {
			view.executeListener(1);
		}
		mStack.clear();
		// 新开的平台界面可能已经注册，只注销自己
		if (TwChangeCenterView.getActivity() == this) {
			TwChangeCenterView.init(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TwChangeCenterView.back(this);
			// Returning true keeps the system from finishing the activity, so the back key moves
			// back one page, just as the title button does.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void exit() {
		finish();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public TwPlatformPanelHelper getHelper() {
		return mHelper;
	}

	@Override
	public int getIndex() {
		return mStack.size() - 1;
	}

	@Override
	public void initCenterView(int categoryId, int pageId) {
		initView(pageId);
	}

	/**
	 * 清空堆栈，只显示这一页
	 */
	@Override
	public void initView(int requestCode) {
		while (!mStack.isEmpty()) {
			// Each removed page is notified before the new one is created.
			mStack.pop().executeListener(1);
		}
		showNextInnerView(requestCode);
		// If the page number is unknown, nothing was pushed, so the activity closes instead of
		// staying empty.
		if (mStack.isEmpty()) {
			finish();
		}
	}

	@Override
	public void showBackView() {
		// 个人中心的注销在后台线程回调返回
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With one page or none left, going back closes the activity instead of emptying
				// the stack.
				if (mStack.size() <= 1) {
					finish();
					return;
				}
				mStack.pop().executeListener(1);
				// The page underneath is shown again with isFirst false, so it knows this is a
				// return and not its first display.
				show(mStack.peek(), false);
			}
		});
	}

	@Override
	public void showNextInnerView(int pageId) {
		TwFrameInnerView view = TwCreateInnerView.createInnerView(this, pageId);
		// An unknown page number only logs, and the current stack and screen stay as they were.
		if (view == null) {
			Log.e(TAG, "no page " + pageId);
			return;
		}
		if (!mStack.isEmpty()) {
			// The page being covered is notified but stays on the stack, so going back can show it
			// again.
			mStack.peek().executeListener(1);
		}
		// The helper is set before initView, which lets the page use it while building itself.
		view.setmHelper(mHelper);
		view.initView();
		mStack.push(view);
		show(view, true);
	}

	private void show(TwFrameInnerView view, boolean isFirst) {
		FrameLayout frame = mHelper.getFrameView();
		// Removes the previous page's view, so only the stack's top is ever attached.
		frame.removeAllViews();
		frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.resumeView(isFirst, getIndex());
	}
}
