/*
 * Result values the shown code sends: init 0 or -1, logout -82 or -83, and exit true when the user
 * plug-in lacks "exit".
 */
package com.eltator.game.sdk.connect;

import com.eltator.game.sdk.verify.TWUToken;

public class TwConnectSDK {

	/**
	 * The game's side of the SDK: init, login, logout and exit results.
	 */
	public interface TwSDKCallBack {
		void onLoginResult(TWUToken result);

		void onLogoutResult(int result);

		void onInitResult(int result);

		void onExit(boolean flag);
	}
}
