/*
 * Robolectric tests that drive the game's pay centre, the message and exit dialog fragments, the
 * saved-login reader, the device upload, activation reporting and the id and meta-data helpers,
 * then check what reached PlatformServer and what was stored on the device. setUp resets the
 * server, the recorded SFOnlineHelper calls and UnityPlayer messages, and the static TwBaseInfo
 * session and app id, so each test starts from the same shared state. Background work is awaited
 * with Waits.until on a visible effect, and Waits.settle is used before asserting that something
 * did not happen.
 */
package com.eltator.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltator.mobile.activity.ControlCenterActivity;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.R;
import com.eltator.mobile.dialogfragment.TwExitDiglogFragment;
import com.eltator.mobile.dialogfragment.Twdialogfragment;
import com.eltator.mobile.loginInfo.TwLoginConfig;
import com.eltator.mobile.loginInfo.TwLoginHelper;
import com.eltator.mobile.loginInfo.TwManagerLoginConfig;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.sdk.net.model.LoginReturn;
import com.eltator.statistics.util.GetDataImpl;
import com.eltator.statistics.util.Util;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sstx.eltator.MainActivity;
import com.zalrilin.sstx.eltator.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platformserver.PlatformServer;

/** The own pay centre, the two dialogs and the platform's helpers (login file, device upload, activation, ids). */
@RunWith(RobolectricTestRunner.class)
public class PayCenterAndToolsTest {

	/**
	 * Started and reset before every test, so requests, orders and activations seen by a test are
	 * its own, apart from late arrivals that the device test filters out.
	 */
	private PlatformServer server;

	@Before
	public void setUp() {
		server = PlatformServer.start();
		server.reset();
		SFOnlineHelper.clearCalls();
		UnityPlayer.clearMessages();
		// A null session keeps one test's login from leaking into the next; the device upload test
		// sets its own session.
		TwBaseInfo.gSessionObj = null;
		// The activation test relies on this id, expecting gid "1001" and the preference key
		// tanwanflag1001.
		TwBaseInfo.gAppId = "1001";
		// Code that writes files to external storage, such as the id copies and the download,
		// needs mounted storage under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The game pays with flag "1"; returns the pay centre page it opens. */
	private ControlCenterActivity openPayCentre(MainActivity game, String payInfo) {
		// The server answers the pay check with flag "1", which is the case where Pay opens
		// ControlCenterActivity.
		server.setPayFlag("1");
		game.Pay(payInfo);
		// Pay answers asynchronously, so the test waits until an activity start has been recorded.
		Waits.until("the pay centre", () -> shadowOf(game).peekNextStartedActivity() != null);
		// Robolectric only records started intents, so the recorded intent is fed to a newly built
		// ControlCenterActivity to get a live page.
		return Robolectric.buildActivity(ControlCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a game with a created role; the pay test later expects role 9001 and server id 7 from
	 * this role line.
	 */
	private MainActivity gameWithRole() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.CreateRole("9001 Hero 5 7 Zone-7 100 0 Knights 1700000000");
		// Role creation's own calls and messages are cleared so later emptiness checks only see
		// what the pay centre did.
		SFOnlineHelper.clearCalls();
		UnityPlayer.clearMessages();
		return game;
	}

	@Test
	public void payCentreUploadsEachPayKindAndOpensThePayAddress() {
		// "ext-9 6" gives the ext value and the amount that appear in both the page labels and the
		// uploaded params.
		ControlCenterActivity centre = openPayCentre(gameWithRole(), "ext-9 6");
		assertNull(TwChangeCenterView.getTransferInfo(9001));
		assertEquals("金额：6 元", text(centre, R.id.tw_pay_money));
		assertEquals("商品：元宝", text(centre, R.id.tw_pay_product));

		// Buttons and pay kinds are paired by index; each click must produce a request under the
		// matching kind.
		int[] buttons = { R.id.tw_alipay, R.id.tw_we, R.id.tw_upmp };
		String[] kinds = { "heepay_alipay", "wap_xw", "heepay_upmp" };
		for (int i = 0; i < buttons.length; i++) {
			centre.findViewById(buttons[i]).performClick();
			Waits.until(kinds[i], () -> shadowOf(centre).peekNextStartedActivity() != null);
			Intent page = shadowOf(centre).getNextStartedActivity();
			Map<String, String> sent = server.requests(kinds[i]).get(0).params;
			assertEquals("6", sent.get("paymoney"));
			assertEquals("ext-9", sent.get("ext"));
			assertEquals("7", sent.get("serverid"));
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			// The server keeps orders in arrival order, so the i-th order belongs to the i-th
			// button and its id ends the page address.
			assertEquals("http://pay.example/paypage/" + server.orders().get(i).orderId, page.getDataString());
		}
		assertEquals("已打开支付页面，支付完成后请返回游戏，到账以游戏内为准", text(centre, R.id.tw_pay_tips));
		assertEquals(3, server.orders().size());
		// Settling first lets any late callbacks run, so the empty checks prove the pay centre
		// sends nothing to Unity or the SF helper.
		Waits.settle();
		assertTrue(UnityPlayer.getMessages().isEmpty());
		assertTrue(SFOnlineHelper.getCalls().isEmpty());
	}

	@Test
	public void payCentreShowsAFailedOrder() throws Exception {
		MainActivity game = gameWithRole();
		ControlCenterActivity centre = openPayCentre(game, "ext-1 6");
		// no answer: a port nobody listens on
		String port = System.getProperty("http.proxyPort");
		// A port from ServerSocket(0) is free and closed again at once, so connections sent
		// through it are refused and the order cannot be placed.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
		try {
			centre.findViewById(R.id.tw_alipay).performClick();
			Waits.until("the failure", () -> text(centre, R.id.tw_pay_tips).startsWith("下单失败"));
		} finally {
			// Restored in finally so later requests in this and other tests reach the server
			// again.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("下单失败，请稍后再试", text(centre, R.id.tw_pay_tips));

		// A zero amount ends in the amount-error tip rather than a page.
		ControlCenterActivity zero = openPayCentre(game, "ext-0 0");
		zero.findViewById(R.id.tw_we).performClick();
		Waits.until("the refusal", () -> text(zero, R.id.tw_pay_tips).startsWith("下单失败"));
		assertEquals("下单失败：金额错误", text(zero, R.id.tw_pay_tips));

		// Neither failure opened a pay page or left an order on the server.
		assertNull(shadowOf(centre).getNextStartedActivity());
		assertTrue(server.orders().isEmpty());
	}

	@Test
	public void dialogsShowTheirTextAndCloseFromTheirButtons() {
		// The message dialog shows its text, and its OK button dismisses it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Twdialogfragment("充值维护中").show(activity.getFragmentManager(), "msg");
		Waits.settle();
		Dialog msg = ShadowDialog.getLatestDialog();
		assertEquals("充值维护中", ((TextView) msg.findViewById(R.id.tw_pay_intercept_msg)).getText().toString());
		msg.findViewById(R.id.tw_pay_intercept_okButtom).performClick();
		Waits.settle();
		assertFalse(msg.isShowing());

		List<Integer> codes = new ArrayList<>();
		// The portrait exit dialog must size its window to 0.8 of the screen width and 0.3 of its
		// height.
		Dialog exit = showExit(activity, codes, 0.8, 0.3);
		exit.findViewById(R.id.tw_exit_cencal).performClick();
		Waits.settle();
		assertFalse(exit.isShowing());
		// Cancel closes the dialog without calling back.
		assertTrue(codes.isEmpty());

		// Only activities built after this see the landscape qualifier, hence the new activity and
		// the 0.5 by 0.5 size.
		RuntimeEnvironment.setQualifiers("+land");
		Activity land = Robolectric.buildActivity(Activity.class).setup().get();
		exit = showExit(land, codes, 0.5, 0.5);
		exit.findViewById(R.id.tw_exit_sure).performClick();
		Waits.settle();
		assertFalse(exit.isShowing());
		// Confirm closes the dialog and passes the single code 100001 to the callback.
		assertEquals(List.of(100001), codes);
	}

	@Test
	public void dialogsComeBackWhenTheScreenTurns() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		new Twdialogfragment("充值维护中").show(controller.get().getFragmentManager(), "msg");
		new TwExitDiglogFragment(code -> { }).show(controller.get().getFragmentManager(), "exit");
		Waits.settle();
		// Recreating the activity rebuilds both fragments from the fragment manager, found again
		// by their tags.
		FragmentManager fm = controller.recreate().get().getFragmentManager();
		Waits.settle();
		Dialog msg = ((DialogFragment) fm.findFragmentByTag("msg")).getDialog();
		// The message text must survive recreation.
		assertEquals("充值维护中", ((TextView) msg.findViewById(R.id.tw_pay_intercept_msg)).getText().toString());
		Dialog exit = ((DialogFragment) fm.findFragmentByTag("exit")).getDialog();
		exit.findViewById(R.id.tw_exit_sure).performClick();
		Waits.settle();
		assertFalse(exit.isShowing());
	}

	/**
	 * Shows the exit dialog and checks its window size against the display size times the given
	 * fractions, truncated to int; for example, a 480-pixel-wide screen at 0.8 gives 384.
	 */
	private Dialog showExit(Activity activity, List<Integer> codes, double w, double h) {
		new TwExitDiglogFragment(codes::add).show(activity.getFragmentManager(), "exit");
		Waits.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		assertEquals((int) (dm.widthPixels * w), lp.width);
		assertEquals((int) (dm.heightPixels * h), lp.height);
		return dialog;
	}

	@Test
	public void savedLoginIsOfferedOnlyWithTheSameSim() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The subscriber id stands for the current SIM; a saved login is returned only when its
		// simNum matches it.
		shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("460001111");
		// The login file path comes from TwManagerLoginConfig; each step below overwrites that
		// file and reads it again.
		File file = new File(new TwManagerLoginConfig(null).getFilePath());

		write(file, "{\"userName\":\"alice\",\"autoLoginSign\":\"sig-1\",\"autoLogin\":true,\"isSavePassword\":false,\"simNum\":\"460001111\"}");
		TwLoginConfig config = new TwLoginHelper().getLoginConfigFromFile(context);
		assertEquals("alice", config.getmUserName());
		// With autoLogin on, the password reads as the mask even though isSavePassword is false.
		assertEquals("********", config.getmPassword());
		assertTrue(config.ismAutoLogin());

		write(file, "{\"userName\":\"alice\",\"autoLoginSign\":\"sig-1\",\"autoLogin\":false,\"isSavePassword\":false,\"simNum\":\"460001111\"}");
		config = new TwLoginHelper().getLoginConfigFromFile(context);
		assertEquals("alice", config.getmUserName());
		// With neither autoLogin nor isSavePassword, no password is offered.
		assertNull(config.getmPassword());
		assertFalse(config.ismAutoLogin());

		write(file, "{\"userName\":\"alice\",\"autoLoginSign\":\"sig-1\",\"autoLogin\":false,\"isSavePassword\":true,\"simNum\":\"460001111\"}");
		config = new TwLoginHelper().getLoginConfigFromFile(context);
		// isSavePassword alone is enough for the masked password.
		assertEquals("********", config.getmPassword());
		assertFalse(config.ismAutoLogin());

		write(file, "{\"userName\":\"alice\",\"autoLoginSign\":\"sig-1\",\"autoLogin\":true,\"isSavePassword\":true,\"simNum\":\"460002222\"}");
		// A different simNum makes the whole config null, even with both flags set.
		assertNull(new TwLoginHelper().getLoginConfigFromFile(context));
	}

	@Test
	public void deviceFiguresReachTheServerAndTheUploadFlagIsStored() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] { 10, 0, 0, 7 }));
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		LoginReturn session = new LoginReturn();
		session.setSessionid("sess-1");
		// The session id is expected in the upload as phpsessid.
		TwBaseInfo.gSessionObj = session;
		SharedPreferences prefs = activity.getSharedPreferences("eltator_sdk", Context.MODE_PRIVATE);

		TwLoginControl.getInstance().uploadInfo(activity);

		// The flag key appearing in prefs marks the upload as finished.
		Waits.until("the upload flag", () -> prefs.contains("eltator_is_upload"));
		PlatformServer.Request sent = null;
		// Only the last request carrying this test's session is used, so an upload from an earlier
		// test cannot be picked.
		for (PlatformServer.Request r : server.requests("device")) {
			sent = "sess-1".equals(r.params.get("phpsessid")) ? r : sent; // not a late one of another test
		}
		assertTrue(sent.uuid != null && !sent.uuid.isEmpty());
		// The address goes up as a big-endian int: 10 << 24 | 7 = 167772167.
		assertEquals(String.valueOf((10L << 24) | 7), sent.params.get("ipAdress"));
		// agent_id "1" matches what CommonFunctionUtils.getAgentId reads from the meta-data.
		assertEquals("1", sent.params.get("agent_id"));
		assertEquals(Build.VERSION.RELEASE, sent.params.get("androidVersion"));
		assertTrue(sent.params.get("totalMemory").matches("\\d+"));
		assertTrue(Integer.parseInt(sent.params.get("cpuCores")) >= 1);
		// the server answered 1: the code stores false
		assertFalse(prefs.getBoolean("eltator_is_upload", true));
	}

	@Test
	public void firstStartReportsActivationOnceAndStoresTheFlag() throws Exception {
		// GetDataImpl keeps a static instance, which is cleared by reflection so this test's
		// activity is used.
		Field instance = GetDataImpl.class.getDeclaredField("mInstance"); // holds an earlier test's app
		instance.setAccessible(true);
		instance.set(null, null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("activate_xml", Context.MODE_PRIVATE);

		Util.activate(activity);
		// The flag key joins the fixed prefix and app id 1001, and it is written only after a
		// report is sent.
		Waits.until("the activation flag", () -> "yes".equals(prefs.getString("tanwanflag1001", null)));
		int reports = server.activations().size();
		// The newest activation is taken, since earlier ones may exist.
		Map<String, String> sent = server.activations().get(reports - 1);
		assertEquals(activity.getPackageName(), sent.get("ref"));
		assertEquals("1001", sent.get("gid"));
		assertEquals("1", sent.get("uid"));
		assertEquals("2", sent.get("sid"));

		// With the flag stored, a second call sends no new report.
		Util.activate(activity);
		Waits.settle();
		assertEquals(reports, server.activations().size());
	}

	@Test
	public void platform56CopiesTheAssetIdsToStorageAndPrefersTheCopy() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File storage = Environment.getExternalStorageDirectory();
		File dir = new File(storage, activity.getPackageName());
		// Without channel 56, agent and place ids come straight from meta-data and no package
		// folder is made.
		assertEquals("1", CommonFunctionUtils.getAgentId(activity));
		assertEquals("2", CommonFunctionUtils.getPlaceId(activity));
		assertFalse(dir.exists());
		// Cid and corps ids are always copied to files at the storage root.
		assertEquals("3", CommonFunctionUtils.getCid(activity));
		assertEquals("3", read(new File(storage, "eltatorGameCid.ini")));
		assertEquals("4", CommonFunctionUtils.getCorpsId(activity));
		assertEquals("4", read(new File(storage, "eltatorGameCorps.ini")));

		// Channel 56 makes agent and place ids copy into a folder named after the package.
		setMeta(activity, "Chnnelflag", "56");
		assertEquals("1", CommonFunctionUtils.getAgentId(activity));
		assertEquals("2", CommonFunctionUtils.getPlaceId(activity));
		assertEquals("1", read(new File(dir, "eltatorGameConfig.ini")));
		assertEquals("2", read(new File(dir, "eltatorGamePlace.ini")));
		// After the copy exists, edits to it win over meta-data, so ids read back as 88 and 99.
		write(new File(dir, "eltatorGameConfig.ini"), "88");
		write(new File(dir, "eltatorGamePlace.ini"), "99");
		assertEquals("88", CommonFunctionUtils.getAgentId(activity));
		assertEquals("99", CommonFunctionUtils.getPlaceId(activity));
	}

	@Test
	public void metaDataReadersAndIpText() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("sf", CommonFunctionUtils.getMetaData(activity, "Chnnelflag"));
		// getMetaData gives null for an empty name and for ELTATOR_GAME_ID, which only
		// getIntFromMateData reads, as 1001; a missing name reads as 0.
		assertNull(CommonFunctionUtils.getMetaData(activity, ""));
		assertNull(CommonFunctionUtils.getMetaData(activity, "ELTATOR_GAME_ID"));
		assertEquals(1001, Util.getIntFromMateData(activity, "ELTATOR_GAME_ID"));
		assertEquals(0, Util.getIntFromMateData(activity, "none"));

		assertEquals("sf", Util.getStringFromMateData(activity, "Chnnelflag"));
		setMeta(activity, "Chnnelflag", "0");
		assertEquals("sf", Util.getStringFromMateData(activity, "Chnnelflag")); // "0": the stored copy
		setMeta(activity, "Chnnelflag", null);
		assertEquals("sf", Util.getStringFromMateData(activity, "Chnnelflag")); // none: the stored copy

		// no wifi address: 1001 stands in
		assertEquals("233.3.0.0", CommonFunctionUtils.getStringIPAdress(activity));
		assertEquals(3232235781L, CommonFunctionUtils.ip2int("192.168.1.5"));
	}

	/**
	 * Edits the installed package's meta-data in place; later reads through the package manager
	 * see the new value, and null stores a null.
	 */
	private static void setMeta(Activity activity, String name, String value) {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString(name, value);
	}

	/**
	 * Helpers for whole files as UTF-8 text.
	 */
	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
