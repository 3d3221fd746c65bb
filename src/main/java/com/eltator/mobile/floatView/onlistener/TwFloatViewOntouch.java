/*
 * Drags the floating window with the finger and, on release, docks it on the nearer side edge,
 * reporting the result to a handler. One shared instance holds the drag state and needs its
 * handler, window and context from setTwFloatViewOntouch before touches arrive. A down records the
 * start point, a move shifts the window by the distance travelled plus the last docked position,
 * and an up docks it and sends a message. That message's obj shows whether the finger moved 10
 * pixels or more on either axis. Flags set from outside change this handling: a down can send only
 * HANDLER_FLOAT_SMALL, dragging can be blocked while a popup shows, and a move can send a one-time
 * notice.
 */
package com.eltator.mobile.floatView.onlistener;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.utils.ImageUtils;

/** 悬浮窗的触摸事件监听
 */
public class TwFloatViewOntouch implements View.OnTouchListener {
	
	private int lastX, lastY;

	private int[] location = new int[2];
	
	private int mScreenX, mScreenY;
	
	private boolean mIsFloatSmall = false;
	
	/**
	 * False until the first ACTION_UP, and false again after a down while small; moves drag the
	 * window only while it is true.
	 */
	private boolean mIsSendMsg;
	
	private int dx,dy;
	/**悬浮窗显示不同的图片到菜单弹出窗显示的监听*/
	private Handler mHander;
	
	private TwFloatView mFloatLayout;
	
	private boolean mIsPopShow = false;
	
	private boolean mIsStartTimer = false;

	private static TwFloatViewOntouch instance;

	/**
	 * Created on first use and shared, so drag state carries over between calls until onDestory
	 * zeroes the coordinates.
	 */
	public static TwFloatViewOntouch getInstance() {
		if (instance == null) {
			instance = new TwFloatViewOntouch();
		}
		return instance;
	}
	private Context mContext;

	public void setTwFloatViewOntouch(Context context, Handler mHander,
			TwFloatView mFloatLayout) {
		this.mHander = mHander;
		this.mFloatLayout = mFloatLayout;
		this.mContext = context;
	}

	public void isFloatHint(boolean isHint, int status) {
		if (mHander != null) {
			Message msg = mHander.obtainMessage();
			msg.obj = isHint;
			msg.what = status;
			mHander.sendMessage(msg);
		}
	}

	public void isStartTimer(boolean isStartTimer){
		this.mIsStartTimer = isStartTimer;
	}

	public void onDestory() {
		lastX = 0;
		lastY = 0;
		dx = 0;
		dy = 0;
		mScreenX = 0;
		mScreenY = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (mIsFloatSmall) {
				Message msg = mHander.obtainMessage();
				msg.what = Constants.HANDLER_FLOAT_SMALL;
				msg.obj = false;
				mHander.sendMessage(msg);
				mIsSendMsg = false;
				result = true;

			} else {
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// On Android N and later the drag's base y is read from the content view's screen
				// position. dy is seeded as well, so an up without a move docks at this y.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					mFloatLayout.getContentView().getLocationOnScreen(location);
					mScreenY = location[1];
					dy = mScreenY;
				}
			}
			break;
		
		case MotionEvent.ACTION_MOVE:
			// Sends HANDLER_FLOAT_MOVE once per isStartTimer(true), on the first move after it.
			if(mIsStartTimer){
				Message message = mHander.obtainMessage();
				message.what = Constants.HANDLER_FLOAT_MOVE;
				mHander.sendMessage(message);
				mIsStartTimer = false;
			}
			if(mIsSendMsg && !mIsPopShow){
				// A drag that starts at raw x 100 with mScreenX 0 and has the finger now at 160
				// gives dx = 60.
				dx = (int) event.getRawX() - lastX + mScreenX;
				dy = (int) event.getRawY() - lastY + mScreenY;
				mFloatLayout.update(dx, dy,-1,-1);
			}
			break;
		case MotionEvent.ACTION_UP:
			mIsSendMsg = true;

			// The last y becomes the base for docking and for the next drag.
			mScreenY = dy;
			Message msg = floatViewToGo(v, event, mHander.obtainMessage());
			// Under 10px on both axes counts as a tap, with obj false and the event not consumed,
			// so the view's click handling still runs; otherwise obj is true and the event is
			// consumed.
			if (Math.abs((int) event.getRawX() - lastX) < 10 && Math.abs((int) event.getRawY() - lastY) < 10) {
				msg.obj = false;
				mHander.sendMessage(msg);
			} else {
				msg.obj = true;
				mHander.sendMessage(msg);
				result = true;
			}
			break;
		}
		return result;
	}
	
	
	/**悬浮窗停靠在屏幕边缘的判断*/
	private Message floatViewToGo(View view, MotionEvent event, Message msg){
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Compares the view's x with half the screen width, so x 300 on a 1080 wide screen is
		// below 540 and docks left.
		if(location[0] < (int) ImageUtils.getScreenWidth(mContext) >> 1){
			mScreenX = 0;
			mFloatLayout.update((int)-event.getRawX(),mScreenY,-1,-1);
			msg.what = Constants.HANDLER_POSITION_LEFT;
		}else{
			mScreenX = (int) ImageUtils.getScreenWidth(mContext);
			mFloatLayout.update((int) ImageUtils.getScreenWidth(mContext),mScreenY,-1,-1);
			msg.what = Constants.HANDLER_POSITION_RIGHT;
		}
		return msg;
	}

	
	public void setIsPopShow(boolean isPopShow){
		this.mIsPopShow = isPopShow;
	}

	public void setIsFloatSmall(boolean isFloatSmall) {
		mIsFloatSmall = isFloatSmall;
	}
}
