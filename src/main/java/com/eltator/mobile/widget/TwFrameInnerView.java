/*
 * Abstract LinearLayout base for inner pages. initView builds the content once by calling the
 * subclass hooks getBaseView, then initVariable, then initChildView, wrapping the content in a
 * ScrollView unless isScrollView is false. Each page keeps a list of tagged callback listeners; a
 * listener is destroyed when it is replaced, removed or cleared, and executeListener(1) clears the
 * whole list when moving to the next inner page. resumeView tells subclasses whether this is their
 * first resume, and the back key is passed to TwChangeCenterView.back.
 */
package com.eltator.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eltator.mobile.log.Log;

import java.util.Vector;

public abstract class TwFrameInnerView extends LinearLayout {

	/**
	 * Created lazily and kept in insertion order; a tag can appear more than once if
	 * AddCallBackListenerNoSingle was used.
	 */
	private Vector<TwCallback> mCallbackVector;
	private static String TAG = "TwFrameInnerView";
	public interface OnUpdateContentOuterFrameListener {

		public void onContentVisibilityChanged(boolean isVisibility);

		public void onContentUpdate();

		public void onContentReset();
	}

	public interface OnInvisibleListener {
		void onInvisible(int handlerExecuteType);
	}

	public TwFrameInnerView(Context context) {
		super(context);
	}

	public TwFrameInnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ALT = 1;
	
	protected int mTitleStyle = 0;
	protected TwPlatformPanelHelper mHelper;
	protected String mTitleText;
	protected String mTitleLeftBtnText;
	protected String mTitleRightBtnText;
	public static final int TYPE_DEFAULT_Y = 0;
	public static final int TYPE_DEFAULT_Z = 0;

    /**
     * 是否显示标题
     */
    protected boolean isTitleVisible = false;
    protected boolean isTitleLeftVisible = false;
    protected boolean isTitleRightVisible = false;
    /**
     * True by default: initView wraps the content in a ScrollView.
     */
    protected boolean isScrollView = true;
	/**
	 * 竖屏对应内容 横屏对应内容
	 */
	private boolean mIsPortrait;

	protected View.OnClickListener mOnclickListener;

	protected abstract View getBaseView(LayoutInflater inflater);
	protected abstract void initVariable();

	protected abstract void initChildView(final View view);

	/**
	 * Set before inflating, so later initView calls return at once even if getBaseView returned
	 * null.
	 */
	private boolean isInitialized = false;
	/**
	 * Stays false until the first resumeView call.
	 */
	private boolean isResumed = false;
	private OnInvisibleListener mOnInvisibleListener;
	
	/**
	 * 添加回调函数。
	 *
	 * @param tag
	 * @param listener
	 * @param isSingle
	 * @return
	 */
	public final TwCallbackListener<?> AddCallBackListener(int tag, TwCallbackListener<?> listener, boolean isSingle) {
		// The non-single path skips the duplicate-tag cleanup.
		if (!isSingle) {
			return AddCallBackListenerNoSingle(tag, listener);
		}
		if (listener == null) {
			return null;
		}
		if (mCallbackVector == null) {
			mCallbackVector = new Vector<TwCallback>();
		}
		int size = mCallbackVector.size();
		TwCallback temp = null;
		// Destroys and removes every entry with the same tag; i-- and size-- check the element
		// that shifted into slot i. Example: tags [5,5,7] with tag 5 leaves [7] before the new
		// entry is appended.
		for (int i = 0; i < size; i++) {
			temp = mCallbackVector.elementAt(i);
			if (temp.mTag == tag) {
				temp.mCallbackListener.destroy();
				mCallbackVector.remove(i);
				i--;
				size--;
			}
		}
		mCallbackVector.add(new TwCallback(tag, listener));
		return listener;
	}

	/**
	 * 添加回调函数,并不进行唯一性检查。
	 *
	 * @param tag
	 * @param listener
	 * @return
	 */
	public final TwCallbackListener<?> AddCallBackListenerNoSingle(int tag, TwCallbackListener<?> listener) {
		if (listener == null) {
			return null;
		}
		if (mCallbackVector == null) {
			mCallbackVector = new Vector<TwCallback>();
		}
		mCallbackVector.add(new TwCallback(tag, listener));
		return listener;
	}

	/**
	 * 执行回调函数。
	 */
	public final void executeCallback() {
		if (mCallbackVector == null) {
			return;
		}
		int size = mCallbackVector.size();
		// Destroys listeners from newest to oldest, then empties the list.
		for (int i = size - 1; i >= 0; i--) {
			mCallbackVector.get(i).mCallbackListener.destroy();
		}
		mCallbackVector.clear();
	}
	
	public void executeListener(int handlerExecuteType){
		// Type 1 means switching to the next inner page; other types keep the callbacks and only
		// notify the listener.
		if (handlerExecuteType == 1){//切到下一内页,移除之前的callback
			executeCallback();
		}
		if (mOnInvisibleListener != null) {
			mOnInvisibleListener.onInvisible(handlerExecuteType);
		}
	}

	/**
	 * 获取callback
	 *
	 * @param tag
	 * @return
	 */
	public final TwCallbackListener<?> getCallBackListenerByTag(int tag) {
		if (mCallbackVector == null) {
			return null;
		}
		int size = mCallbackVector.size();
		// Searching from the end returns the most recently added listener with this tag.
		for (int i = size - 1; i >= 0; i--) {
			if (mCallbackVector.elementAt(i).mTag == tag) {
				return mCallbackVector.get(i).mCallbackListener;
			}
		}
		return null;
	}

	/**
	 * 移除callback
	 *
	 * @param tag
	 * @return
	 */
	public final TwCallbackListener<?> removeCallBackListenerByTag(int tag) {
		TwCallbackListener<?> l = null;
		if (mCallbackVector == null) {
			return null;
		}
		int size = mCallbackVector.size();
		// Walking backward lets remove(i) run without skipping entries; every match is destroyed,
		// and the newest one is returned.
		for (int i = size - 1; i >= 0; i--) {
			if (mCallbackVector.elementAt(i).mTag == tag) {
				if (l == null) {
					l = mCallbackVector.get(i).mCallbackListener;
				}
				mCallbackVector.get(i).mCallbackListener.destroy();
				mCallbackVector.remove(i);
			}
		}
		return l;
	}

	/**
	 * 格式标题，标题的加入。
	 *
	 * @param titleResId
	 * @return
	 */
	protected String getFormatTitle(int titleResId) {
		// The "%s" format returns the resource string unchanged.
		return String.format("%s", getContext().getString(titleResId));
	}

	public View getInstanceView() {
		return this;
	}

	/**
	 * 内页个数,当有多个内页时需重写
	 * @param i
	 * @return
	 */
	public TwFrameInnerView getInstance(int i){
		// By default returns this page for any index; pages with several inner views override it.
		return this;
	}

	/**
	 * 获取是否竖屏
	 *
	 * @return boolean
	 */
	public boolean getIsPortrait() {
		return mIsPortrait;
	}

	public TwPlatformPanelHelper getmHelper() {
		return mHelper;
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		Context context = super.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = getBaseView(inflater);
		if (view == null) {
			return;
		}
		// initVariable runs only when getBaseView supplied a view.
		initVariable();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(layoutParams);
		if (!isScrollView) {
			this.addView(view);
		} else {
			ScrollView wdScrollView = new ScrollView(context);
			// fillViewport makes short content still stretch to the full height.
			wdScrollView.setFillViewport(true);
			wdScrollView.setFadingEdgeLength(0);
			wdScrollView.setLayoutParams(layoutParams);
			this.addView(wdScrollView);
			wdScrollView.addView(view);
		}
		// Receives the inflated content view itself, not the ScrollView wrapper.
		initChildView(view);
	}

	 @Override
	 protected void onAttachedToWindow() {
		 super.onAttachedToWindow();
		 Log.i("tanwanregister", "on resume onAttachedToWindow");
	 }

	 @Override
	 protected void onDetachedFromWindow() {
		 super.onDetachedFromWindow();
		 Log.i("tanwanregister", "on pause onDetachedFromWindow");
	 }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 TwChangeCenterView.back(getContext());
		 }
		 Log.i("WdFrameInnerContent", "onKeyDown-----");
		 // Returns true for every key, so all key events are consumed, not just back.
		 return true;
	 }

	 /**
	  * 最小化
	  */
	 protected void pause() {
		 Log.i("WdFrameInnerContent", "pause");
	 }

	 protected abstract void resume(boolean isInit, int position);

	 /**
	  * 初始化
	  * @param isFirst
	  */
	 public void resumeView(boolean isFirst, int position) {
		 // isInit is true if the caller passes isFirst or if this page has never been resumed
		 // before.
		 boolean isInit = isFirst || !isResumed;
		 isResumed = true;
		 resume(isInit, position);
	 }

	 public void setIsPortrait(boolean isPortrait) {
		 this.mIsPortrait = isPortrait;
	 }

	 public void setmHelper(TwPlatformPanelHelper helper) {
		 mHelper = helper;
	 }
}
