/*
 * Shows a draggable floating button at the top-left of the game activity and wires it to a touch
 * listener and a menu click listener, which both report back through one main-thread handler.
 * startFloatView builds the popup's content and shows it. onDestroyFloatView tears down both
 * listeners and drops the static instance, so the next getInstance builds a new popup.
 */
package com.eltator.mobile.floatView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.mobile.base.R;
import com.eltator.mobile.floatView.onlistener.TwFloatMenuOnClick;
import com.eltator.mobile.floatView.onlistener.TwFloatViewOntouch;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.utils.ImageUtils;

/** 悬浮窗：登录成功后贴在游戏窗口左边的按钮 */
public class TwFloatView extends PopupWindow {

	private static TwFloatView mFloatView = null;

	private TwFloatMenuOnClick mMenuOnClick;

	/** 收触摸和菜单监听发来的消息 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Position messages tell the menu listener which side the button rests on. Pop-show
			// messages tell the touch listener whether a menu is open; TwMenuLeft sends false when
			// it is dismissed.
			switch (msg.what) {
			case Constants.HANDLER_POSITION_LEFT:
			case Constants.HANDLER_POSITION_RIGHT:
				if (mMenuOnClick != null) {
					mMenuOnClick.setPosition(msg.what);
				}
				break;
			case Constants.HANDLER_POP_SHOW:
				TwFloatViewOntouch.getInstance().setIsPopShow((Boolean) msg.obj);
				break;
			}
		}
	};

	/** 每次销毁后重新创建，因为 PopupWindow 记住第一次显示时的窗口 */
	public static TwFloatView getInstance() {
		if (mFloatView == null) {
			mFloatView = new TwFloatView();
		}
		return mFloatView;
	}

	public void startFloatView(Activity activity) {
		if (isShowing()) {
			dismiss();
		}
		View parentView = activity.getWindow().getDecorView();
		View floatLayout = activity.getLayoutInflater().inflate(R.layout.tw_service_floatwindow, null);
		ImageButton floatButton = (ImageButton) floatLayout.findViewById(R.id.img_floatwindows);
		setContentView(floatLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		TwFloatViewOntouch.getInstance().setTwFloatViewOntouch(activity, mHandler, this);
		floatButton.setOnTouchListener(TwFloatViewOntouch.getInstance());
		mMenuOnClick = new TwFloatMenuOnClick(activity, mHandler, floatButton, parentView);
		floatButton.setOnClickListener(mMenuOnClick);

		// Pinned to the left edge, a third of the way down the screen: on a screen 1920 pixels
		// high, y is 640.
		showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, 0,
				(int) ImageUtils.getScreenHeight(activity) / 3);
	}

	public void onDestroyFloatView() {
		if (isShowing()) {
			dismiss();
		}
		if (mMenuOnClick != null) {
			mMenuOnClick.destory();
			mMenuOnClick = null;
		}
		TwFloatViewOntouch.getInstance().onDestory();
		mFloatView = null;
	}
}
