/*
 * Plays the game engine's part against MainActivity, calling the hooks the engine calls. It checks
 * three records: the lines UnityPlayer keeps as messages to the game, the calls SFOnlineHelper
 * records, and the requests, orders and role uploads PlatformServer records. startGame resets the
 * server and these static recorders, clears TwPlatform's singleton by reflection, and builds a
 * resumed MainActivity. Much of the work finishes on other threads and posts back, so checks that
 * expect a result wait with Waits.until. Checks that something did not happen first let pending
 * work run with Waits.settle.
 */
package com.zalrilin.sstx.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.activity.ControlCenterActivity;
import com.eltator.mobile.base.R;
import com.eltator.mobile.dialog.TwLoginDialog;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.tw.zenvenix.control.ThirdSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import platformserver.PlatformServer;

/** MainActivity's hooks as the engine calls them, through TwPlatform, TWSDK and the channel plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

	private PlatformServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@Before
	public void startGame() throws Exception {
		server = PlatformServer.start();
		server.reset();
		// Every test starts with a channel user that has a token, so a channel login succeeds;
		// tests that need another user, or a missing token, call setLoginUser again.
		SFOnlineHelper.setLoginUser("player-1", "channel-token-1", "sf", "demo");
		SFOnlineHelper.setPaid(false);
		SFOnlineHelper.setInitLater(false);
		UnityPlayer.clearMessages();
		TwBaseInfo.gSessionObj = null;
		// a fresh TwPlatform: an own login left by another test would turn LoginOut to the own path
		Field platform = TwPlatform.class.getDeclaredField("mInstance");
		platform.setAccessible(true);
		platform.set(null, null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		// Clearing after the activity is built keeps its onCreate and onResume out of the calls;
		// the lifecycle test expects exactly the later ones.
		SFOnlineHelper.clearCalls();
	}

	@Test
	public void initThenChannelLoginFirstAndAgainThenLogout() throws Exception {
		// Init answers at once with a single CheckLoginOut: true message.
		game.Init();
		assertEquals(Arrays.asList("SDKManager.CheckLoginOut: true"), UnityPlayer.getMessages());
		UnityPlayer.clearMessages();

		// The channel signs in "player-1", and the SDK then sends third_login with that id, token
		// and channel in its param JSON. The server's account for it is "chsf_player-1", and the
		// game receives "SDKManager.ON_LOGIN: r=sf&userId=<uid>&token=<sessionid> <uid>".
		game.Login();
		Waits.until("the first login", () -> UnityPlayer.getMessages().size() == 1);
		assertEquals("player-1", SFOnlineHelper.getSignedInUser().getChannelUserId());
		JSONObject param = new JSONObject(server.requests("third_login").get(0).params.get("param"));
		assertEquals("player-1", param.getString("openid"));
		assertEquals("channel-token-1", param.getString("access_token"));
		assertEquals("sf", param.getString("channelId"));
		String uid = server.account("chsf_player-1").uid;
		assertEquals(uid, TwBaseInfo.gSessionObj.getUid());
		String token = TwBaseInfo.gSessionObj.getSessionid();
		assertEquals("SDKManager.ON_LOGIN: r=sf&userId=" + uid + "&token=" + token + " " + uid,
				UnityPlayer.getMessages().get(0));

		// A second Login repeats third_login and gets a new sessionid for the same uid.
		game.Login();
		Waits.until("the second login", () -> UnityPlayer.getMessages().size() == 2);
		String token2 = TwBaseInfo.gSessionObj.getSessionid();
		assertFalse(token.equals(token2));
		assertEquals("SDKManager.ON_LOGIN: r=sf&userId=" + uid + "&token=" + token2 + " " + uid,
				UnityPlayer.getMessages().get(1));
		assertEquals(2, server.requests("third_login").size());

		// LoginOut calls the channel logout with "LoginOut", leaves no signed-in channel user, and
		// sends ON_LOGOUT with an empty text.
		game.LoginOut();
		Waits.until("the logout", () -> UnityPlayer.getMessages().size() == 3);
		assertEquals("SDKManager.ON_LOGOUT: ", UnityPlayer.getMessages().get(2));
		assertTrue(SFOnlineHelper.getCalls().contains("logout LoginOut"));
		assertNull(SFOnlineHelper.getSignedInUser());
	}

	@Test
	public void switchLoginSignsOutAndInAsTheOtherChannelUser() {
		game.Login();
		Waits.until("the login", () -> UnityPlayer.getMessages().size() == 1);
		// The channel user is changed before switchLogin, so the new login is for "player-3". The
		// game gets ON_LOGOUT and then ON_CHANGE_USER for that account's uid.
		SFOnlineHelper.setLoginUser("player-3", "channel-token-3", "sf", "demo");

		ThirdSDK.getInstance().switchLogin();
		Waits.until("the logout and the new login", () -> UnityPlayer.getMessages().size() == 3);
		assertEquals("SDKManager.ON_LOGOUT: ", UnityPlayer.getMessages().get(1));
		String uid = server.account("chsf_player-3").uid;
		assertTrue(UnityPlayer.getMessages().get(2).startsWith("SDKManager.ON_CHANGE_USER: r=sf&userId=" + uid + "&"));
	}

	@Test
	public void loginAskedBeforeTheChannelInitAnswersStartsOnceItSucceeds() throws Exception {
		Field sdk = ThirdSDK.class.getDeclaredField("instance");
		sdk.setAccessible(true);
		// With ThirdSDK's singleton cleared, the new activity's start calls
		// SFOnlineHelper.onCreate again, now with the init answer held back; the frequency check
		// below counts that single call.
		sdk.set(null, null);
		SFOnlineHelper.setInitLater(true);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();

		game.Login();
		// The login request reaches the server, but after settling, the channel login has still
		// not been called; it runs only after answerInit("success").
		Waits.until("the login flag", () -> server.requests("login").size() == 1);
		Waits.settle();
		assertFalse(SFOnlineHelper.getCalls().contains("login Login"));

		SFOnlineHelper.answerInit("success");
		Waits.until("the login", () -> UnityPlayer.getMessages().size() == 1);
		assertTrue(UnityPlayer.getMessages().get(0).startsWith("SDKManager.ON_LOGIN: r=sf&userId="));
		assertEquals(1, Collections.frequency(SFOnlineHelper.getCalls(), "onCreate"));
	}

	@Test
	public void refusedChannelTokenGivesTheGameNoUser() throws Exception {
		// A null token reaches the server as the text "null" in access_token, and the login is
		// refused.
		SFOnlineHelper.setLoginUser("player-2", null, "sf", "demo");

		game.Login();
		// A refused login sends nothing to the game, so the wait is on the "eltator" log line
		// instead.
		Waits.until("the login result at the game's callback", () -> ShadowLog.getLogsForTag("eltator").stream()
				.anyMatch(l -> l.msg.startsWith("demo : get token success")));
		Waits.settle();

		JSONObject param = new JSONObject(server.requests("third_login").get(0).params.get("param"));
		assertEquals("null", param.getString("access_token"));
		assertTrue(UnityPlayer.getMessages().isEmpty());
		assertNull(TwBaseInfo.gSessionObj);
		assertNull(server.account("chsf_player-2"));
	}

	@Test
	public void roleDataReachesTheChannelAndTheServerAndZoneZeroSkipsSetRoleData() throws Exception {
		game.Login();
		Waits.until("the login", () -> UnityPlayer.getMessages().size() == 1);
		String uid = TwBaseInfo.gSessionObj.getUid();
		SFOnlineHelper.clearCalls();

		// Fields are space-separated and start with role id, name, level, zone id and zone name.
		// The four hooks give four channel calls in order: setData createrole, setData
		// enterServer, setRoleData, and setData levelup.
		game.CreateRole("9001 Hero 1 7 Zone-7 100 0 Knights 1700000000 1700000000");
		game.UpdatePlayerInfo("9001 Hero 2 7 Zone-7 120 1 Guards 1700000050 1700000100 Leader");
		game.UpdateLevel(3);

		List<String> calls = SFOnlineHelper.getCalls();
		assertEquals(4, calls.size());
		JSONObject create = json(calls.get(0), "setData createrole ");
		assertEquals("9001", create.getString("roleId"));
		assertEquals("Hero", create.getString("roleName"));
		assertEquals("1", create.getString("roleLevel"));
		assertEquals("7", create.getString("zoneId"));
		assertEquals("Zone-7", create.getString("zoneName"));
		assertEquals("0", create.getString("balance"));
		JSONObject enter = json(calls.get(1), "setData enterServer ");
		assertEquals("2", enter.getString("roleLevel"));
		assertEquals("120", enter.getString("balance"));
		assertEquals("Guards", enter.getString("partyName"));
		assertEquals(1700000050L, enter.getLong("roleCTime"));
		assertEquals("setRoleData 9001 Hero 2 7 Zone-7", calls.get(2));
		assertEquals("3", json(calls.get(3), "setData levelup ").getString("roleLevel"));

		// Uploads arrive in no fixed order, so they are keyed by dataType. CreateRole gives "2"
		// (level 1, moneyNum "0"), UpdatePlayerInfo gives "1" and "3" (level 2, moneyNum "120"),
		// and UpdateLevel gives "4" (level 3).
		Waits.until("four role uploads", () -> server.roleUploads().size() == 4);
		Map<String, Map<String, String>> uploads = byDataType(server.roleUploads());
		assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "4")), new TreeSet<>(uploads.keySet()));
		for (Map<String, String> upload : uploads.values()) {
			assertEquals("1001", upload.get("appid"));
			assertEquals("sf", upload.get("mtype"));
			assertEquals(uid, upload.get("userid"));
			assertEquals("9001", upload.get("roleID"));
			assertEquals("Hero", upload.get("roleName"));
			assertEquals("7", upload.get("serverID"));
			assertEquals("Zone-7", upload.get("serverName"));
		}
		assertEquals("1", uploads.get("2").get("roleLevel"));
		assertEquals("0", uploads.get("2").get("moneyNum"));
		assertEquals("2", uploads.get("1").get("roleLevel"));
		assertEquals("2", uploads.get("3").get("roleLevel"));
		assertEquals("120", uploads.get("3").get("moneyNum"));
		assertEquals("3", uploads.get("4").get("roleLevel"));

		// zone "0": enterServer still goes out, the channel's role data does not
		SFOnlineHelper.clearCalls();
		game.UpdatePlayerInfo("9001 Hero 3 0 Zone-0 130 1 Guards 1700000050 1700000200 Leader");
		calls = SFOnlineHelper.getCalls();
		assertEquals(1, calls.size());
		assertEquals("0", json(calls.get(0), "setData enterServer ").getString("zoneId"));
		Waits.until("two more role uploads", () -> server.roleUploads().size() == 6);
		assertEquals("0", server.roleUploads().get(4).get("serverID"));
		assertEquals("0", server.roleUploads().get(5).get("serverID"));

		// no server id at all: the channel's role data still goes out
		SFOnlineHelper.clearCalls();
		// submitExtendData is called directly with no zone values set, and the channel call prints
		// them as "null null".
		TWUserExtraData data = new TWUserExtraData();
		data.setDataType(3);
		data.setRoleID("9001");
		data.setRoleName("Hero");
		data.setRoleLevel("3");
		TwPlatform.getInstance().submitExtendData(game, data);
		assertEquals(Arrays.asList("setRoleData 9001 Hero 3 null null"), SFOnlineHelper.getCalls());
		Waits.until("the last role upload", () -> server.roleUploads().size() == 7);
	}

	@Test
	public void channelPayGetsAnOrderIdAndAnUnpaidAnswer() {
		game.CreateRole("9001 Hero 5 7 Zone-7 100 0 Knights 1700000000");
		UnityPlayer.clearMessages();
		SFOnlineHelper.clearCalls();

		// "order-ext-1 6" gives an order with extension order-ext-1. The channel pay gets unit
		// price 600, item "60元宝", count 1, the order id, and the notify URL ending in that id.
		game.Pay("order-ext-1 6");
		Waits.until("the channel pay", () -> !SFOnlineHelper.getCalls().isEmpty());

		assertEquals(1, server.orders().size());
		PlatformServer.Order order = server.orders().get(0);
		assertEquals("order", order.kind);
		assertEquals("order-ext-1", order.params.get("extension"));
		assertEquals("1001", order.params.get("appID"));
		assertEquals(Arrays.asList("pay 600 60元宝 1 " + order.orderId + " http://order.sdk.example/notify/"
				+ order.orderId), SFOnlineHelper.getCalls());
		// setPaid(false) makes the channel answer unpaid, and after settling the game has received
		// no message.
		Waits.settle();
		assertTrue(UnityPlayer.getMessages().isEmpty());
	}

	@Test
	public void exitAndBackKeyOpenTheGamesConfirmAndCancelKeepsTheGame() {
		// Exit and the back key both call the channel exit once; its onNoExiterProvide answer
		// makes the game show its own confirm dialog.
		game.Exit();
		Waits.settle();
		assertEquals(Arrays.asList("exit"), SFOnlineHelper.getCalls());
		cancelExitDialog();

		game.onBackPressed();
		Waits.settle();
		assertEquals(Arrays.asList("exit", "exit"), SFOnlineHelper.getCalls());
		cancelExitDialog();
	}

	/**
	 * While the dialog shows, isOpenExit is true. Pressing the negative button closes it, resets
	 * the flag, and leaves the activity running.
	 */
	private void cancelExitDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(game.isOpenExit);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Waits.settle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isOpenExit);
		assertFalse(game.isFinishing());
	}

	@Test
	public void lifecycleReachesTheChannelSdk() {
		// Each lifecycle step reaches the channel SDK once, in the order the controller drives it.
		controller.pause().stop().restart().resume().pause().stop().destroy();

		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onPause", "onStop", "onDestroy"),
				SFOnlineHelper.getCalls());
	}

	@Test
	public void ownLoginFlagStartsThePlatformsLoginInsteadOfTheChannels() {
		// Login flag "1" makes Login fetch news and show TwLoginDialog, with no channel call and
		// no third_login.
		server.setLoginFlag("1");

		game.Login();
		Waits.until("the platform's login dialog", () -> ShadowDialog.getLatestDialog() instanceof TwLoginDialog);

		assertEquals(1, server.requests("news").size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(SFOnlineHelper.getCalls().isEmpty());
		assertTrue(server.requests("third_login").isEmpty());
	}

	@Test
	public void payFlagChoosesOwnPayCentreOrShowsTheServersText() {
		game.CreateRole("9001 Hero 5 7 Zone-7 100 0 Knights 1700000000");
		SFOnlineHelper.clearCalls();

		// Pay flag "1" opens ControlCenterActivity with view id 9001 as an extra, and the pay
		// params are kept in TwChangeCenterView's transfer info under that id. Removing them
		// afterwards keeps them from reaching later tests.
		server.setPayFlag("1");
		game.Pay("order-ext-2 30");
		Waits.until("the pay centre", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ControlCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(9001, intent.getIntExtra(TwChangeCenterView.INTENT_VIEW, 0));
		TWPayParams params = (TWPayParams) TwChangeCenterView.getTransferInfo(9001).get("params");
		assertEquals("order-ext-2", params.getExtension());
		assertEquals(30, params.getPrice());
		TwChangeCenterView.removeTransferInfo(9001);

		// Any other flag text is shown in a new dialog's tw_pay_intercept_msg. Neither path
		// creates an order or calls the channel.
		server.setPayFlag("充值维护中");
		Dialog before = ShadowDialog.getLatestDialog();
		game.Pay("order-ext-3 6");
		Waits.until("the server's text", () -> ShadowDialog.getLatestDialog() != before);
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tw_pay_intercept_msg);
		assertEquals("充值维护中", msg.getText().toString());

		assertTrue(server.orders().isEmpty());
		assertTrue(SFOnlineHelper.getCalls().isEmpty());
	}

	/**
	 * Checks the prefix and parses the rest, so "setData levelup {"roleLevel":"3"}" with prefix
	 * "setData levelup " gives {"roleLevel":"3"}.
	 */
	private static JSONObject json(String call, String prefix) throws Exception {
		assertTrue(call, call.startsWith(prefix));
		return new JSONObject(call.substring(prefix.length()));
	}

	/**
	 * Keys each upload by its dataType; a later upload with the same type replaces an earlier one.
	 */
	private static Map<String, Map<String, String>> byDataType(List<Map<String, String>> uploads) {
		Map<String, Map<String, String>> map = new HashMap<>();
		for (Map<String, String> upload : uploads) {
			map.put(upload.get("dataType"), upload);
		}
		return map;
	}
}
