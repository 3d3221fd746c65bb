/*
 * TwPlatform calls login and logout without asking, but calls exit and submitExtraData only after
 * isSupportMethod returns true for that exact name.
 */
package com.eltator.game.sdk;

/**
 * User plug-in of the unified SDK. Supports nothing until a plug-in overrides it.
 */
public class TWUserAdapter {

	public void exit() {
	}

	public boolean isSupportMethod(String name) {
		return false;
	}

	public void login() {
	}

	public void logout() {
	}

	public void submitExtraData(TWUserExtraData extraData) {
	}
}
