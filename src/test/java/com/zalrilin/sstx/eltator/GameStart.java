/*
 * Runs one whole session as a single JUnit method, without resetting the server. Init and Login
 * are followed by a wait for at least two messages to the game. After the role hooks and Pay, it
 * waits until a "pay " call reaches the channel. It settles after LoginOut and then prints every
 * message the game received to standard output.
 */
package com.zalrilin.sstx.eltator;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;

/**
 * The start command (see README): launches GameApplication and MainActivity under Robolectric with
 * the platform server stand-in running, then plays the game engine's part as the game's scripts do
 * and prints what comes back to the game. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		PlatformServer.start();
		SFOnlineHelper.setLoginUser("player-1", "channel-token-1", "sf", "demo");
		MainActivity game = Robolectric.setupActivity(MainActivity.class);
		Waits.settle();

		game.Init();
		game.Login();
		// The two expected messages are the CheckLoginOut answer to Init and the ON_LOGIN of the
		// channel login.
		Waits.until("the login", () -> UnityPlayer.getMessages().size() >= 2);
		game.CreateRole("9001 Hero 1 7 Zone-7 100 0 Knights 1700000000 1700000000");
		game.UpdatePlayerInfo("9001 Hero 2 7 Zone-7 120 1 Knights 1700000000 1700000100 Leader");
		game.UpdateLevel(3);
		game.Pay("order-ext-1 6");
		Waits.until("the channel pay", () -> SFOnlineHelper.getCalls().stream().anyMatch(c -> c.startsWith("pay ")));
		game.LoginOut();
		Waits.settle();

		System.out.println("---- messages to the game ----");
		for (String message : UnityPlayer.getMessages()) {
			System.out.println(message);
		}
	}
}
