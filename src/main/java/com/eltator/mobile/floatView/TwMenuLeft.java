/*
 * Popup menu shown beside the floating button; the right-side menu reuses this class with a
 * different layout. Its person-center entry opens inner page 600 and closes the menu. Every
 * dismissal, by that click or any other way, sends HANDLER_POP_SHOW with false to the floating
 * view's handler.
 */
package com.eltator.mobile.floatView;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.eltator.mobile.base.R;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.widget.TwChangeCenterView;

/** 悬浮窗停在左边时弹出的菜单 */
public class TwMenuLeft extends PopupWindow {

	public TwMenuLeft(Context context, Handler handler, ImageButton floatView) {
		this(context, handler, R.layout.tw_float_menu_left);
	}

	/** 左右菜单只是布局不同 */
	protected TwMenuLeft(final Context context, final Handler handler, int layoutId) {
		super(context);
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 个人中心
		view.findViewById(R.id.tw_floatPersoncenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TwChangeCenterView.toShowView(context, 0, 600);
				// Dismissing here also fires the dismiss listener below, so the floating view
				// learns that the menu has closed.
				dismiss();
			}
		});
		// 关闭后告诉悬浮窗可以拖动了
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.obtainMessage(Constants.HANDLER_POP_SHOW, false).sendToTarget();
			}
		});
	}
}
