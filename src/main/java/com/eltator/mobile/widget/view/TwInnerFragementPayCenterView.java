/*
 * Cashier page: shows the order passed in under request code 9001 and, once a payment type is
 * chosen, asks PayService for a payment URL and opens it in an external viewer. initVariable takes
 * the order, and initChildView fills the labels and wires the three payment buttons only when an
 * order exists. pay reads the request values on the UI thread, calls the matching upload method on
 * a new thread and returns the result through callbackOnUiThread.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.R;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.mobile.widget.TwTransferInfo;
import com.eltator.sdk.net.model.RechargeWebJavaBean;
import com.eltator.sdk.net.model.TwPayType;
import com.eltator.sdk.net.service.PayService;

/**
 * 收银台（9001）：显示金额和商品，选择支付方式后打开服务器给的支付地址。到账以游戏服务器为准，这里不报告支付结果
 */
public class TwInnerFragementPayCenterView extends TwFrameInnerView {

	private static final String TAG = "TwInnerFragementPayCenterView";
	private static final int TAG_PAY = 1;

	private Activity mActivity;
	private TWPayParams mPayParams;
	private TextView mTips;

	public TwInnerFragementPayCenterView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tw_pay_center, null);
	}

	@Override
	protected void initVariable() {
		TwTransferInfo info = TwChangeCenterView.getTransferInfo(9001);
		if (info != null) {
			mPayParams = (TWPayParams) info.get("params");
			// The entry is removed right after it is read, so a later opening of this page does
			// not reuse an old order.
			TwChangeCenterView.removeTransferInfo(9001);
		}
	}

	@Override
	protected void initChildView(View view) {
		TextView money = (TextView) view.findViewById(R.id.tw_pay_money);
		TextView product = (TextView) view.findViewById(R.id.tw_pay_product);
		mTips = (TextView) view.findViewById(R.id.tw_pay_tips);
		if (mPayParams == null) {
			mTips.setText("没有订单信息，请返回游戏重新购买");
			// Returning before the buttons are wired means pay never runs with a null mPayParams.
			return;
		}
		money.setText("金额：" + mPayParams.getPrice() + " 元");
		product.setText("商品：" + mPayParams.getProductName());
		view.findViewById(R.id.tw_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay(TwPayType.zhifubao);
			}
		});
		view.findViewById(R.id.tw_we).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay(TwPayType.wechat);
			}
		});
		view.findViewById(R.id.tw_upmp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay(TwPayType.upmp);
			}
		});
	}

	@Override
	protected void resume(boolean isInit, int position) {
	}

	private void pay(final TwPayType type) {
		mTips.setText("正在生成订单...");
		final TwCallbackListener<RechargeWebJavaBean> listener = new TwCallbackListener<RechargeWebJavaBean>() {
			@Override
			public void callback(RechargeWebJavaBean result) {
				// A null result, a ret other than 1 or an empty URL all count as failure. The
				// server message is appended when present: msg "x" gives 下单失败：x, and a null result
				// gives the retry wording.
				if (result == null || result.getRet() != 1 || TextUtils.isEmpty(result.getUrl())) {
					String msg = result == null ? null : result.getMsg();
					mTips.setText("下单失败" + (TextUtils.isEmpty(msg) ? "，请稍后再试" : "：" + msg));
					return;
				}
				try {
					// If no app can handle the URL, the ActivityNotFoundException is caught below
					// and shown as a tip.
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
					mTips.setText("已打开支付页面，支付完成后请返回游戏，到账以游戏内为准");
				} catch (Exception e) {
					Log.e(TAG, "open pay url", e);
					mTips.setText("无法打开支付页面");
				}
			}
		};
		AddCallBackListener(TAG_PAY, listener, true);
		// All request values are read here on the UI thread and captured as finals for the worker;
		// userName is null if no account has been saved.
		final String appid = TwBaseInfo.gAppId;
		final String platform = TwPlatform.getInstance().twGetPlatformType(mActivity);
		final String serverId = mPayParams.getServerId();
		final String payMoney = String.valueOf(mPayParams.getPrice());
		final String userName = ImageUtils.getStringKeyForValue(mActivity, "eltator_account");
		final String agentId = CommonFunctionUtils.getAgentId(mActivity);
		final String corpsId = CommonFunctionUtils.getCorpsId(mActivity);
		final String ext = mPayParams.getExtension();
		final String placeId = CommonFunctionUtils.getPlaceId(mActivity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				RechargeWebJavaBean result = null;
				try {
					if (type == TwPayType.zhifubao) {
						result = PayService.getInstance().alipayUpload(appid, platform, serverId, payMoney, userName, agentId, corpsId, ext, placeId);
					} else if (type == TwPayType.wechat) {
						result = PayService.getInstance().wechatUpload(appid, platform, serverId, payMoney, userName, agentId, corpsId, ext, placeId);
					} else {
						result = PayService.getInstance().UpmpUpload(appid, platform, serverId, payMoney, userName, agentId, corpsId, ext, placeId);
					}
				} catch (Exception e) {
					Log.e(TAG, "pay " + type, e);
				}
				listener.callbackOnUiThread(mActivity, result);
			}
		}).start();
	}
}
