/*
 * Before login, asks the server in the background whether a notice image should be shown for this
 * game and device. If the reply has show set to 1, it opens TwGameNotifyActivity with a size
 * worked out from the screen and with the image address. If the reply says otherwise or the
 * request yields nothing, it logs in straight away through TwControlCenter. One shared instance
 * keeps the last activity so doLoginAfterShowNotice can use it later.
 */
package com.eltator.mobile.gamenotice;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.activity.TwGameNotifyActivity;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.sdk.net.model.ShowPopImgData;
import com.eltator.sdk.net.service.SystemService;
import com.eltator.statistics.util.Util;

public class TwShowGameNotice {

	private AsyncTask<String, Integer, ShowPopImgData> loginAsyncTask;
	private static TwShowGameNotice mInstance;
	private Activity mActivity;
	private static int mScreenWidth;
	private static int mSreenHeight;
	public static TwShowGameNotice getInstance() {
		if (mInstance == null)
			mInstance = new TwShowGameNotice();
		return mInstance;
	}

	private void getScreenWidthHeight(Activity activity) {
		mScreenWidth = (int) ImageUtils.getScreenWidth(activity);
		mSreenHeight = (int) ImageUtils.getScreenHeight(activity);
	}
	/**
	 * Uses the activity stored by show, so show must have run first.
	 */
	public void doLoginAfterShowNotice(){
		TwControlCenter.getInstance().login(mActivity, false, "");
	}
	public void show(final Activity activity, EltaTorCallBackListener.OnLoginProcessListener mOnLoginProcessListener) {
		this.mActivity = activity;
		if (mOnLoginProcessListener != null) {
			// The listener is kept in a static field so it outlives this call; a null argument
			// leaves the previous listener in place.
			EltaTorCallBackListener.mOnLoginProcessListener = mOnLoginProcessListener;
		}
		getScreenWidthHeight(activity);
		loginAsyncTask = new AsyncTask<String, Integer, ShowPopImgData>() {
			String result;
			@Override
			protected ShowPopImgData doInBackground(String... params) {
				SystemService service = new SystemService();
				String devicesInfo = Util.getDeviceParams(activity);
				ShowPopImgData showPopImgData = null;
				try {
					// The game id comes from the ELTATOR_GAME_ID meta-data. Any exception leaves
					// the result null, and onPostExecute handles that the same way as a notice
					// that should not show.
					showPopImgData = service.getShowPopImgData(Util.getIntFromMateData(activity, "ELTATOR_GAME_ID") + "", devicesInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return showPopImgData;
			}

			@Override
			protected void onPostExecute(ShowPopImgData result) {
				if (result != null) {
					if (result.getShow() == 1) {
						// The screen is measured again at display time rather than reusing the
						// values taken when show began.
						getScreenWidthHeight(activity);
						int loginDisplayWidth;
						int loginDisplayHeight;
						// Landscape uses two thirds of the width and 90% of the height, so
						// 1920x1080 gives 1280x972; portrait uses the full width and half the
						// height.
						if (mScreenWidth > mSreenHeight) {
							loginDisplayWidth = mScreenWidth * 2 / 3;
							loginDisplayHeight = mSreenHeight * 9 / 10;
						} else {
							loginDisplayWidth = mScreenWidth;
							loginDisplayHeight = mSreenHeight / 2;
						}
						Intent intent = new Intent(activity, TwGameNotifyActivity.class);
						intent.putExtra("width", loginDisplayWidth);
						intent.putExtra("height", loginDisplayHeight);
						intent.putExtra("address", result.getImg());
						activity.startActivity(intent);
					} else {
						doLoginAfterShowNotice();
					}
				} else {
					doLoginAfterShowNotice();
				}
				super.onPostExecute(result);
			}
		};
		loginAsyncTask.execute("");
	}
}
