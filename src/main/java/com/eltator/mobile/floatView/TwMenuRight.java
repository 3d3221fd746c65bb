/*
 * Right-side variant of the floating menu, with the same behaviour as TwMenuLeft but inflated from
 * the right-side layout.
 */
package com.eltator.mobile.floatView;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageButton;

import com.eltator.mobile.base.R;

/** 悬浮窗停在右边时弹出的菜单 */
public class TwMenuRight extends TwMenuLeft {

	public TwMenuRight(Context context, Handler handler, ImageButton floatView) {
		super(context, handler, R.layout.tw_float_menu_right);
	}
}
