/*
 * Holds the hook that TWSDK runs before it reports a successful channel login.
 */
package com.eltator.game.sdk;

public class TWAddNewCallBack {

	/**
	 * Runs on the UI thread once the channel login has been checked and the token is there.
	 */
	public interface GetTokenData {
		void onGetTokenData();
	}
}
