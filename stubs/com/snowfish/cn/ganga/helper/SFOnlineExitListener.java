// Stand-in for the channel SDK's com.snowfish.cn.ganga.helper.SFOnlineExitListener (exit results).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onNoExiterProvide();

	void onSDKExit(boolean exitConfirmed);
}
