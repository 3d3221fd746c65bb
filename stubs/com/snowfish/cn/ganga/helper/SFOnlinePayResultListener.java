// Stand-in for the channel SDK's com.snowfish.cn.ganga.helper.SFOnlinePayResultListener (pay results).
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onFailed(String result);

	void onOderNo(String orderNo);

	void onSuccess(String result);
}
