/*
 * Full-screen notice shown before the own login. It sizes the image from the intent, loads the
 * image from the given address, and continues the login when the close button is pressed.
 */
package com.eltator.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.eltator.mobile.base.R;
import com.eltator.mobile.gamenotice.TwShowGameNotice;
import com.eltator.mobile.netControl.TwDownUtil;
import com.eltator.mobile.status.TwBaseInfo;

/** 登录前的公告图片，关闭后开始登录 */
public class TwGameNotifyActivity extends Activity {

	private ImageView mNoticeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(TwBaseInfo.screenOrientation);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tw_gamenotice);

		// Both sizes default to WRAP_CONTENT when the starter passes no extras.
		int width = getIntent().getIntExtra("width", ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = getIntent().getIntExtra("height", ViewGroup.LayoutParams.WRAP_CONTENT);
		String address = getIntent().getStringExtra("address");

		mNoticeImage = (ImageView) findViewById(R.id.tw_img_gamenotife);
		ViewGroup.LayoutParams params = mNoticeImage.getLayoutParams();
		params.width = width;
		params.height = height;
		mNoticeImage.setLayoutParams(params);

		findViewById(R.id.tw_img_closegamenotice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button calls doLoginAfterShowNotice. If the screen is left any other
				// way, that call is not made here.
				finish();
				TwShowGameNotice.getInstance().doLoginAfterShowNotice();
			}
		});

		TwDownUtil.downLoad(1, address, null, this, new TwDownUtil.OnDownCompelet() {
			@Override
			public void downCompelet(String url, Object result, Context context) {
				// A null result leaves the image empty while the close button still works. A
				// non-null result is cast to Bitmap.
				if (result != null) {
					mNoticeImage.setImageBitmap((Bitmap) result);
				}
			}
		});
	}
}
