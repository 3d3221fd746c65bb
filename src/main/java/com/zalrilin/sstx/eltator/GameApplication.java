/*
 * Application subclass that forwards attachBaseContext, configuration changes and onCreate to
 * TWSDK after the framework's own handling, and keeps itself in a static field.
 */
package com.zalrilin.sstx.eltator;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.eltator.game.sdk.TWApplication;
import com.eltator.game.sdk.TWSDK;

public class GameApplication extends TWApplication {
	private static Application instance;

	public static Application getApplication(){
		return instance;
	}
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		TWSDK.getInstance().onAppAttachBaseContext(this, base);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TWSDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TWSDK.getInstance().onAppCreate(this);
		// Assigned after onAppCreate, so getApplication returns null until onCreate ends.
		instance=this;
	}
}
