/*
 * TwPlatform calls pay only after isSupportMethod("pay") returns true, and on the UI thread.
 */
package com.eltator.game.sdk;

/**
 * Pay plug-in of the unified SDK.
 */
public interface TWPay {

	boolean isSupportMethod(String name);

	void pay(TWPayParams params);
}
