/*
 * Handles clicks on the floating button by toggling one of two popup menus, a left one or a right
 * one, chosen by the position last passed to setPosition. Both popups are built on the first click
 * and reused afterwards. Each click records the screen positions of the button and its parent,
 * shows or hides the chosen popup anchored to the parent view, and then sends a message to the
 * shared handler. The message carries HANDLER_POP_SHOW and obj true only when a popup was just
 * opened. destory and setPopToHint close any popup that is showing.
 */
package com.eltator.mobile.floatView.onlistener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.eltator.mobile.floatView.TwMenuLeft;
import com.eltator.mobile.floatView.TwMenuRight;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.utils.ImageUtils;

/** 悬浮窗的菜单按钮的点击监听
 */
public class TwFloatMenuOnClick implements View.OnClickListener{

    private final int RIGHT = 10003;
    private final int LEFT = 10013;

    private Context mContext;

    private View mParentView;

    private Handler mHandler;

    private ImageButton mFloatView;

    private TwMenuLeft mViewLeft;

    private TwMenuRight mViewRight;

    /**
     * Starts on the left popup until setPosition changes it.
     */
    private int mPosition = LEFT;

    private boolean mIsPopShow = false;

    private int[] mFloatLocation;
    private int[] mParentLocation;

    public TwFloatMenuOnClick(Context context, final Handler mHandler, ImageButton mFloatView, View parentView){
        this.mContext = context;
        this.mHandler = mHandler;
        this.mFloatView = mFloatView;
        this.mParentView = parentView;
    }

    /**
     * 获取悬浮窗的坐标
     */
    private void getPoint(){
        mFloatLocation = new int[2];
        //得到该view在手机屏幕的坐标（绝对位置）
        mFloatView.getLocationOnScreen(mFloatLocation);

        mParentLocation = new int[2];
        //得到菜单父布局在手机屏幕的坐标（绝对位置）
        mParentView.getLocationOnScreen(mParentLocation);
    }

    public void destory(){
        if(mViewLeft != null){
            if(mViewLeft.isShowing()) {
                mViewLeft.dismiss();
            }
        }
        if(mViewRight != null){
            if(mViewRight.isShowing()){
                mViewRight.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        //得到悬浮窗的坐标位置
        getPoint();

        // The message is obtained before the switch and sent on every click, so closing a popup
        // still sends one with default what and obj.
        Message msg = mHandler.obtainMessage();
        if(mViewLeft == null) {
            //初始化左边弹出的窗口view
            mViewLeft = new TwMenuLeft(mContext, mHandler, mFloatView);
        }
        if(mViewRight == null) {
            //初始化右边弹出的窗口view
            mViewRight = new TwMenuRight(mContext, mHandler, mFloatView);
        }
        switch (mPosition){
            case LEFT:
                if(mViewLeft != null){
                    if(mViewLeft.isShowing()) {
                        mViewLeft.dismiss();
                    }else {
                        // The x offset is 11/20 of the button width, so a 40px button gives 22.
                        // The y offset is minus the distance from the button's top to the screen
                        // bottom, so a 1920 high screen with the button at y 1500 gives -420.
                        mViewLeft.showAsDropDown(mParentView, mFloatView.getWidth() * 11 /20, -(int) (ImageUtils.getScreenHeight(mContext) - mFloatLocation[1]));
                        msg.obj = true;
                        msg.what = Constants.HANDLER_POP_SHOW;
                    }
                }
                break;
            case Constants.HANDLER_POSITION_RIGHT:
                if(mViewRight != null){
                    if(mViewRight.isShowing()) {
                        mViewRight.dismiss();
                    }else {
                        // The x offset places the popup 4.5 button widths left of the screen's
                        // right edge, so a 1080 wide screen and a 40px button give 1080 - 180 =
                        // 900.
                        mViewRight.showAsDropDown(mParentView
                                , (int) ImageUtils.getScreenWidth(mContext) - (int)(4.5 * mFloatView.getWidth())
                                , -(int) (ImageUtils.getScreenHeight(mContext) - mFloatLocation[1]));
                        msg.obj = true;
                        msg.what = Constants.HANDLER_POP_SHOW;
                    }
                }
                break;
        }
        mHandler.sendMessage(msg);
    }
    
    /**
     * Both popups are closed whatever isHint is; isHint only decides whether mIsPopShow is
     * cleared.
     */
    public void setPopToHint(boolean isHint){
    	if(isHint){
        	mIsPopShow = false;
        }
    	if(mViewLeft != null){
            if(mViewLeft.isShowing()) {
                mViewLeft.dismiss();
            }
        }
        if(mViewRight != null){
            if(mViewRight.isShowing()){
                mViewRight.dismiss();
            }
        }
    }

    /**
     * 设置弹出的窗口位置
     * @param position
     */
    public void setPosition(int position) {
        // Takes effect on the next click. Only 10013 (LEFT) and Constants.HANDLER_POSITION_RIGHT
        // select a popup; any other value still sends the message but toggles nothing.
        this.mPosition = position;
    }

}
