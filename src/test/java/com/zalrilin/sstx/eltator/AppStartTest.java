/*
 * Starts the app under Robolectric and checks what start-up sets. GameApplication is the running
 * Application and the SDK params read PRATE "10". Creating MainActivity sets
 * UnityPlayer.currentActivity, the TWSDK context and the app id "1001", and passes onCreate and
 * onResume to SFOnlineHelper. The test then polls until the server has recorded an activation
 * report.
 */
package com.zalrilin.sstx.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltator.game.sdk.TWSDK;
import com.eltator.mobile.status.TwBaseInfo;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartsAndInitialisesTheChannelSdk() {
		PlatformServer server = PlatformServer.start();
		server.reset();
		// Recorded calls are cleared before MainActivity is created, so the contains checks see
		// this start's calls.
		SFOnlineHelper.clearCalls();

		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		assertSame(RuntimeEnvironment.getApplication(), GameApplication.getApplication());
		assertEquals("10", TWSDK.getInstance().getSDKParams().getString("PRATE"));

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, TWSDK.getInstance().getContext());
		assertEquals("1001", TwBaseInfo.gAppId);
		assertTrue(SFOnlineHelper.getCalls().contains("onCreate"));
		assertTrue(SFOnlineHelper.getCalls().contains("onResume"));
		Waits.until("activation report", () -> !server.activations().isEmpty());
	}
}
