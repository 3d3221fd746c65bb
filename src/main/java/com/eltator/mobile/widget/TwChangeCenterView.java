/*
 * Static hub that routes page navigation to one registered TwManageInnerView and keeps data passed
 * between pages. A handler is registered with init, and each navigation call (back,
 * toShowNextView, initCenterView) first hides the soft keyboard, then hands the request to that
 * handler. With no handler registered these calls do nothing, or return null, -1 or true
 * (portrait) as their fallback. A static map keyed by request code holds TwTransferInfo objects;
 * init(null) clears it. toShowView instead starts ControlCenterActivity in a new task, carrying
 * the category and page ids as extras.
 */
package com.eltator.mobile.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eltator.mobile.activity.ControlCenterActivity;
import com.eltator.mobile.log.Log;

import java.util.HashMap;

/**
 * Silences the lint hint that an Integer-keyed HashMap such as mHashMap could be a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class TwChangeCenterView
{
    private static final String TAG = "TwChangeCenterView";

    /**
     * Extra key for the category id that toShowView puts on the ControlCenterActivity intent.
     */
    public static final String INTENT_CATEGORY = "intent_category";

    /**
     * Extra key for the page id that toShowView puts on the same intent.
     */
    public static final String INTENT_VIEW = "intent_view";

    public static final String INTENT_ACCOUNT = "intent_account";
    
    public static final String INTENT_CONTROL_CENTER = "intent_control_center";
    
    /**
     * Null until init is called; every method that uses it checks for null first.
     */
    protected static TwManageInnerView mHandleChanges;

    /**
     * Created lazily by setTransferInfo and dropped when init is called with null.
     */
    protected static HashMap<Integer, TwTransferInfo> mHashMap;

    /**
     * 点击返回按钮
     * 
     * @param context 上下文
     */
    public static void back(Context context)
    {
        if (null != mHandleChanges)
        {
            // The keyboard is hidden before the page changes so it does not stay open over the
            // previous page.
            initSoftInput();
        	mHandleChanges.showBackView();
        }
    }

    /**
     * 退出平台
     */
    public static void exitPlatform()
    {
        if (null == mHandleChanges)
        {
            Log.i(TAG, "mHandleChanges= null");
            return;
        }
        mHandleChanges.exit();
    }

    /**
     * 获取当前活动
     * 
     * @return 活动
     */
    public static Activity getActivity()
    {
        if (null == mHandleChanges)
        {
            return null;
        }
        return mHandleChanges.getActivity();
    }

    /**
     * 当用客户端启动时候的意图
     * @return Intent
     */
    public static Intent getIntent()
    {
        if (null == mHandleChanges)
        {
            return null;
        }
        // Returns the intent of the handler's activity; null comes back only when no handler is
        // registered.
        return mHandleChanges.getActivity().getIntent();
    }
    
    /**
     * 获取当前内页堆栈的索引位置
     * 
     * @return int
     */
    public static int getStackIndex()
    {
        if (null == mHandleChanges)
        {
            return -1;
        }
        // -1 means no handler is registered, so there is no inner-page stack.
        return mHandleChanges.getIndex();
    }

    /**
     * 获取传递的数据
     * 
     * @param requestCode
     *            请求码
     * @return wdtransferinfo
     */
    public static TwTransferInfo getTransferInfo(int requestCode)
    {
        if (null != mHashMap)
        {
            // The int key is autoboxed; a request code that was never stored returns null.
            return mHashMap.get(requestCode);
        }
        return null;
    }

    /**
     * 保存传递的数据
     *
     * @param requestCode 请求码
     * @param info 数据
     */
    public static void setTransferInfo(int requestCode, TwTransferInfo info)
    {
        if (null == mHashMap)
        {
            mHashMap = new HashMap<Integer, TwTransferInfo>();
        }
        // Storing under an existing request code replaces the old info without calling clearMap on
        // it.
        mHashMap.put(requestCode, info);
    }

    /**
     * 初始化类
     * 
     * @param changeInterface 改变界面类
     */
    public static void init(TwManageInnerView changeInterface)
    {
        // Passing null unregisters the handler and also throws away all stored transfer data; a
        // non-null handler keeps whatever data is already stored.
        TwChangeCenterView.mHandleChanges = changeInterface;
        if (null == mHandleChanges && null != mHashMap)
        {
            mHashMap.clear();
            mHashMap = null;
        }
    }

    /**
     * 初始化的进入页面
     * 
     * @param categroyId 分类位置id
     * @param pageId 页面位置id
     */
    public static void initCenterView(int categroyId, int pageId)
    {
        if (null == mHandleChanges)
        {
            return;
        }
        initSoftInput();
        mHandleChanges.initCenterView(categroyId, pageId);
    }

    /**
     * 初始化 显示
     * 
     * @param requestCode
     */
    public static void initShowView(int requestCode)
    {
        if (null != mHandleChanges)
        {
        	mHandleChanges.initView(requestCode);
        }
    }

	/**
	 * 关闭软键盘动作
	 */
	public static void initSoftInput() {
		if (null != mHandleChanges) {
			// Hides the keyboard through the input method service of the registered activity;
			// flags 0 means no special hide behaviour.
			InputMethodManager im = (InputMethodManager) mHandleChanges.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			View view = mHandleChanges.getHelper().getFrameView();
			// Uses the window token of the helper's frame view, so that view must already be
			// attached to a window.
			im.hideSoftInputFromWindow(view.getWindowToken(), 0); 
        }
	}
	
    /**
     * 横竖屏幕状态
     * 
     * @return boolean
     */
    public static boolean isPortrait()
    {
        if (null != mHandleChanges)
        {
            Display defaultDisplay = mHandleChanges.getActivity().getWindow().getWindowManager().getDefaultDisplay();
            int height = defaultDisplay.getHeight();
            int width = defaultDisplay.getWidth();
            Log.i(TAG, "isPortrait" + ": h->" + height + "|w->" + width);
            // Example: a 1080x1920 display gives height 1920 > width 1080, so portrait; a square
            // display counts as landscape.
            return height > width ? true : false;
        }
        // Without a handler, portrait is the default.
        return true;
    }
    
    /**
     * 清除传递的数据
     * 
     * @param requestCode
     *            请求码
     * @return wdtransferinfo
     */
    public static TwTransferInfo removeTransferInfo(int requestCode)
    {
        if (null == mHashMap)
        {
            return null;
        }
        TwTransferInfo mTransferInfo = mHashMap.get(requestCode);
        if (null != mTransferInfo)
        {
            // The info's own map is emptied before removal, so the object returned to the caller
            // is already cleared.
            mTransferInfo.clearMap();
            return mHashMap.remove(requestCode);
        }
        // Returns null when nothing is stored for this request code.
        Log.i(TAG, "removeTransferInfo: remove null");
        return null;
    }

    /**
     * 进入到下一页面
     * 
     * @param type
     */
    public static void toShowNextView(int type)
    {
        if (null != mHandleChanges)
        {
        	initSoftInput();
        	mHandleChanges.showNextInnerView(type);
        }
    }

    /**
     * 进入到下一页面
     * 
     * @param categroyId
     *            分类位置id
     * @param pageId
     *            页面位置id
     * @param context
     *            上下文
     */
    public static void toShowView(Context context, int categroyId, int pageId)
    {
        Intent intent = new Intent();
        intent.setClass(context, ControlCenterActivity.class);
        intent.putExtra(INTENT_CATEGORY, categroyId);
        intent.putExtra(INTENT_VIEW, pageId);
        // NEW_TASK lets a Context that is not an Activity start ControlCenterActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
