// Stand-in for the channel SDK's com.snowfish.cn.ganga.helper.SFOnlineInitListener (init result).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String result, String msg);
}
