/*
 * Drives the SDK's register, login, password, phone-binding, system and pay calls against a local
 * PlatformServer under Robolectric, and checks both the codes the SDK returns and what the server
 * recorded. The SDK keeps its session, device id, key, app id, handler and listeners in static
 * fields shared by every test, so setUp resets the server and clears all of them first.
 * Asynchronous results arrive either through the Handler built in setUp or through a listener
 * lambda, and both append to got. next() hands those codes out in arrival order, waiting through
 * Waits.until when none is there yet. Synchronous calls are asserted directly.
 */
package com.eltator.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.sdk.net.context.ApplicationContext;
import com.eltator.sdk.net.exception.NetworkException;
import com.eltator.sdk.net.model.FastRegResult;
import com.eltator.sdk.net.model.RechargeWebJavaBean;
import com.eltator.sdk.net.model.TwNewAppVersionInfo;
import com.eltator.sdk.net.service.PayService;
import com.eltator.sdk.net.service.SystemService;
import com.zalrilin.sstx.eltator.Waits;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;

/** The server calls of LoginService, SystemService and PayService against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetServicesTest {

	private PlatformServer server;
	private Activity activity;
	private TwLoginControl control;
	/** what each Handler / listener got, in order */
	private final List<Integer> got = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Receives each Handler message's obj next to its what in got; listener lambdas add only to
	 * got, so the two lists line up only in tests that use the handler alone.
	 */
	private final List<Object> objs = Collections.synchronizedList(new ArrayList<>());
	/** how many of them next() has handed out: a callback may land before next() is called */
	private int taken;
	/**
	 * Built on the main looper, so handleMessage runs only when that looper is idled, which Waits
	 * does while it polls.
	 */
	private Handler handler;

	@Before
	public void setUp() {
		// Resetting before each test makes request counts asserted below, such as one getprivkey
		// or one bbsUrl, count only this test's calls.
		server = PlatformServer.start();
		server.reset();
		// With UDID and privateKey cleared, the first server call of a test fetches a key and
		// creates a device id again; the register test counts that fetch.
		ApplicationContext.shareContext().UDID = null;
		ApplicationContext.shareContext().privateKey = null;
		TwBaseInfo.gAppId = "1001";
		TwBaseInfo.gSessionObj = null;
		// Clearing the handler and every listener keeps a login, logout or password result from
		// reaching a callback left by an earlier test.
		TwLoginControl.setmHandler(null);
		EltaTorCallBackListener.mOnLoginProcessListener = null;
		EltaTorCallBackListener.mLogoutListener = null;
		EltaTorCallBackListener.mChangePasswordListener = null;
		TwFloatView.getInstance().onDestroyFloatView();
		// setup() takes the activity through create, start and resume before the SDK calls receive
		// it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		control = TwLoginControl.getInstance();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
				objs.add(msg.obj);
			}
		};
	}

	@After
	public void tearDown() {
		// The handler is static on TwLoginControl; clearing it again here keeps this test's
		// handler from receiving results of later tests.
		TwLoginControl.setmHandler(null);
		TwFloatView.getInstance().onDestroyFloatView();
	}

	/**
	 * Returns the code at position taken and advances taken, so codes that landed before the call
	 * are still handed out in order. With got = [-96] and taken = 0 it returns -96 at once and
	 * taken becomes 1; with got empty it idles the main looper until an entry appears or Waits'
	 * timeout fails the test.
	 */
	private int next() {
		int index = taken++;
		Waits.until("callback " + (index + 1), () -> got.size() > index);
		return got.get(index);
	}

	/** Logs in as the register page does after registering (synchronous auto login). */
	private void loggedIn(String uname, String pwd) {
		server.addAccount(uname, pwd);
		// A return of 0 from the synchronous auto login means a session is now stored in
		// TwBaseInfo.gSessionObj, which the later steps of the calling test depend on.
		assertEquals(0, control.startAutoLogin(activity, uname, pwd, true));
	}

	@Test
	public void registerPageCallsGiveAQuickAccountAndRegisterIt() {
		// The quick account holds a generated name and password; the test expects ret 1 and a name
		// beginning with "tw", and registers it below.
		FastRegResult quick = control.getRandomAccount(activity);
		assertEquals(1, quick.getRet());
		assertTrue(quick.getUname().startsWith("tw"));

		// -92 comes back for a register the server accepted: right after it, the server holds the
		// name with the generated password, and the name is kept on the device under
		// eltator_account.
		assertEquals(-92, control.startRegister(activity, quick.getUname(), quick.getPwd()));
		assertEquals(quick.getPwd(), server.account(quick.getUname()).pwd);
		assertEquals(quick.getUname(), ImageUtils.getStringKeyForValue(activity, "eltator_account"));
		// Registering the same name again returns -95, the name "a!" returns -93, and the
		// three-character password "123" returns -94.
		assertEquals(-95, control.startRegister(activity, quick.getUname(), "abcdef"));
		assertEquals(-93, control.startRegister(activity, "a!", "abcdef"));
		assertEquals(-94, control.startRegister(activity, "newname", "123"));

		// the key is fetched once; the uuid, sent RSA-encrypted, reads back as the device id
		assertEquals(1, server.requests("getprivkey").size());
		// UDID was null after setUp, so it was created during these calls; the first fastreg
		// request and the stored account carry that same value.
		String udid = ApplicationContext.shareContext().UDID;
		assertNotNull(udid);
		assertEquals(udid, server.requests("fastreg").get(0).uuid);
		assertEquals(udid, server.account(quick.getUname()).uuid);
	}

	/**
	 * Three outcomes (right password, wrong password, unknown name) are checked through three
	 * channels that use different codes. The Handler's what gives -96, -98 and -97; the login
	 * listener gives 0, -4 and -100; startAutoLogin returns the listener's codes synchronously.
	 */
	@Test
	public void loginGivesTheHandlerTheRawStatusAndTheListenerTheCallbackCode() {
		PlatformServer.Account account = server.addAccount("player1", "secret1");
		// With a handler set, startLoginThread's result arrives as a Message on the main looper,
		// and next() waits for it.
		TwLoginControl.setmHandler(handler);
		control.startLoginThread(activity, "player1", "secret1", true);
		assertEquals(-96, next());
		assertEquals(account.uid, TwBaseInfo.gSessionObj.getUid());
		assertEquals("player1", ImageUtils.getStringKeyForValue(activity, "eltator_account"));
		control.startLoginThread(activity, "player1", "wrong1", true);
		assertEquals(-98, next());
		control.startLoginThread(activity, "nobody", "secret1", true);
		assertEquals(-97, next());

		// Once the handler is cleared, the same results go to mOnLoginProcessListener instead, and
		// the lambda adds each one to got.
		TwLoginControl.setmHandler(null);
		EltaTorCallBackListener.mOnLoginProcessListener = code -> got.add(code);
		control.startLoginThread(activity, "player1", "secret1", true);
		assertEquals(0, next());
		control.startLoginThread(activity, "player1", "wrong1", true);
		assertEquals(-4, next());
		control.startLoginThread(activity, "nobody", "secret1", true);
		assertEquals(-100, next());

		// Clearing the session first makes the uid check below prove that startAutoLogin itself
		// stored a new session.
		TwBaseInfo.gSessionObj = null;
		assertEquals(0, control.startAutoLogin(activity, "player1", "secret1", true));
		assertEquals(account.uid, TwBaseInfo.gSessionObj.getUid());
		assertEquals(-4, control.startAutoLogin(activity, "player1", "wrong1", true));
		assertEquals(-100, control.startAutoLogin(activity, "nobody", "secret1", true));

		// form characters in the name and password reach the server as typed
		server.addAccount("p+1&x", "a&b+c%=1");
		assertEquals(0, control.startAutoLogin(activity, "p+1&x", "a&b+c%=1", true));
	}

	/**
	 * startChangePasswordThread reports -84 to the listener once the server has changed the
	 * password, and -85 when the old password no longer matches. The synchronous
	 * startChangePassword returns -85 for the one-character new password "1", and the stored
	 * password stays "newpass".
	 */
	@Test
	public void changePasswordLogoutAndForumAddressOfALoggedInAccount() {
		loggedIn("player2", "oldpass");
		EltaTorCallBackListener.mChangePasswordListener = code -> got.add(code);
		control.startChangePasswordThread(activity, "player2", "oldpass", "newpass");
		assertEquals(-84, next());
		assertEquals("newpass", server.account("player2").pwd);
		control.startChangePasswordThread(activity, "player2", "oldpass", "other1");
		assertEquals(-85, next());
		assertEquals(-85, control.startChangePassword(activity, "player2", "newpass", "1"));
		assertEquals("newpass", server.account("player2").pwd);

		// getBBSAdress sends one bbsUrl request for app id 1001 and returns a non-null address.
		assertNotNull(control.getBBSAdress("1001"));
		assertEquals(1, server.requests("bbsUrl").size());

		EltaTorCallBackListener.mLogoutListener = code -> got.add(code);
		// Logout reports -82 to mLogoutListener after one unlogin request.
		control.startLogoutThread(activity);
		assertEquals(-82, next());
		assertEquals(1, server.requests("unlogin").size());
	}

	@Test
	public void bindPhoneThenFindThePasswordBySms() {
		loggedIn("player3", "oldpass");
		String phone = "13800138000";
		// lastSmsCode reads the code the server generated for the phone, so the test can enter the
		// right one. "000000" is expected to be wrong and gives -2; the right code gives 1 and
		// binds the phone to the logged-in account.
		assertEquals(1, control.startGetBindingCode(activity, phone));
		assertEquals(-2, control.startGetBinding(activity, "000000"));
		assertEquals(1, control.startGetBinding(activity, server.lastSmsCode(phone)));
		assertEquals(phone, server.account("player3").phone);

		// With no session, the reset flow starts from the name and the bound phone. An unbound
		// phone gives -3, while the bound one gives 1 and leaves a new session with a sessionid.
		// The code check and startFindPassword then each give 1, and the new password logs in.
		TwBaseInfo.gSessionObj = null;
		assertEquals(-3, control.startFindPasswordCode(activity, "player3", "13900000000"));
		assertEquals(1, control.startFindPasswordCode(activity, "player3", phone));
		assertNotNull(TwBaseInfo.gSessionObj.getSessionid());
		assertEquals(-2, control.startPasswordCodeCheck(activity, "player3", "000000"));
		assertEquals(1, control.startPasswordCodeCheck(activity, "player3", server.lastSmsCode(phone)));
		assertEquals(1, control.startFindPassword(activity, "player3", "reset99"));
		assertEquals("reset99", server.account("player3").pwd);
		assertEquals(0, control.startAutoLogin(activity, "player3", "reset99", true));
	}

	@Test
	public void systemCallsReturnTheServersAnswer() throws Exception {
		SystemService system = SystemService.getInstance();
		// checkAppUpdate's answer carries a key, and the SDK stores it as privateKey: the Base64
		// of the stored key's encoding equals the answer's key.
		TwNewAppVersionInfo update = system.checkAppUpdate("1001", "1.0", "3142");
		assertEquals(update.getKey(),
				Base64.getEncoder().encodeToString(ApplicationContext.shareContext().privateKey.getEncoded()));
		// the update's key is the one the next login encrypts the uuid with: no key fetch
		ApplicationContext.shareContext().UDID = "device-7";
		// With the key already held, this login makes no getprivkey request and sends the preset
		// UDID as its uuid.
		loggedIn("player4", "secret4");
		assertEquals(0, server.requests("getprivkey").size());
		assertEquals("device-7", server.requests("login").get(0).uuid);

		assertNotNull(system.getGameCoinInfo("1001"));
		// The pop-up flag follows the server's notice setting: 0 by default, and 1 after
		// setNoticeShow(1).
		assertEquals(0, system.getShowPopImgData("1001", "dev").getShow());
		server.setNoticeShow(1);
		assertEquals(1, system.getShowPopImgData("1001", "dev").getShow());

		// fcm returns the server's JSON text. The 18-character id card gives ret 1 and is saved on
		// the logged-in account, while "123" gives ret 0.
		assertEquals(1, new JSONObject(system.fcm("1001", "张三", "11010119900307001X")).getInt("ret"));
		assertEquals("11010119900307001X", server.account("player4").idCard);
		assertEquals(0, new JSONObject(system.fcm("1001", "张三", "123")).getInt("ret"));

		// The upload is polled for with Waits.until. The first argument 2 comes back as dataType
		// "2", and the role name and level arrive as sent.
		system.upDataToServer(2, "1001", "sf", "7", "七服", TwBaseInfo.gSessionObj.getUid(), "r1", "hero", "12", "500");
		Waits.until("role upload", () -> !server.roleUploads().isEmpty());
		Map<String, String> role = server.roleUploads().get(0);
		assertEquals("hero", role.get("roleName"));
		assertEquals("12", role.get("roleLevel"));
		assertEquals("2", role.get("dataType"));
	}

	/**
	 * Each call takes two message codes, a success what and a failure what (11 and 21 for
	 * getMsgData, and so on). With the server answering, all five post their success code with a
	 * non-null obj.
	 */
	@Test
	public void handlerCallsPostTheirSuccessFlag() {
		SystemService system = SystemService.getInstance();
		system.getMsgData("1001", "dev", handler, 11, 21, "sid", "u", "1");
		system.getMsgIsAlreadyRead("1001", "dev", handler, 12, 22, "sid", "1", "u", "1");
		system.getGiftData("1001", "dev", handler, 13, 23, "sid", "u", "1");
		system.getGiftCodeData("1001", "dev", "1", "sid", handler, 14, 24, "u", "1");
		system.getDownLoadData("1001", "dev", handler, 15, 25);
		Waits.until("five answers", () -> got.size() == 5);
		// The five answers arrive in no fixed order, so got is sorted into natural order before it
		// is compared.
		got.sort(null);
		assertEquals(List.of(11, 12, 13, 14, 15), got);
		for (Object bean : objs) {
			assertNotNull(bean);
		}
		// Each call made exactly one request to its own server action, named here in the same
		// order as the calls.
		for (String doName : new String[] { "notice", "notice_read", "gamecode", "get_gamecode", "gamelist" }) {
			assertEquals(doName, 1, server.requests(doName).size());
		}
	}

	@Test
	public void payCallsGetAddressesFlagsAndOrders() throws Exception {
		PayService pay = PayService.getInstance();
		RechargeWebJavaBean upmp = pay.UpmpUpload("1001", "sf", "7", "6", "player5", "3142", "2", "ext", "1");
		RechargeWebJavaBean ali = pay.alipayUpload("1001", "sf", "7", "6", "player5", "3142", "2", "ext", "1");
		RechargeWebJavaBean wx = pay.wechatUpload("1001", "sf", "7", "6", "player5", "3142", "2", "ext", "1");
		// All three upload kinds come back with ret 1 and a pay-page URL that ends in the new
		// order id, and each leaves one order on the server.
		for (RechargeWebJavaBean r : new RechargeWebJavaBean[] { upmp, ali, wx }) {
			assertEquals(1, r.getRet());
			assertTrue(r.getUrl(), r.getUrl().startsWith("http://pay.example/paypage/"));
		}
		assertEquals(3, server.orders().size());
		// The same wechat upload with "0" instead of "6" as its fourth argument gives ret 0; the
		// get(3) check below shows that it stored no order.
		assertEquals(0, pay.wechatUpload("1001", "sf", "7", "0", "player5", "3142", "2", "ext", "1").getRet());

		String orderId = upmp.getUrl().substring("http://pay.example/paypage/".length());
		// An order that was never paid gives 0, and an unknown id gives -1.
		assertEquals(0, pay.getPayResult(orderId));
		assertEquals(-1, pay.getPayResult("no-such-order"));

		// Both flags come from the server as strings: the login flag reads "0" until
		// setLoginFlag("1"), and the charge flag returns the server's text unchanged.
		assertEquals("0", pay.getLoginPlatformFlag("1001", "sf", "3142", "1"));
		server.setLoginFlag("1");
		server.setPayFlag("充值维护中");
		assertEquals("1", pay.getLoginPlatformFlag("1001", "sf", "3142", "1"));
		assertEquals("充值维护中", pay.getChargePlatformFlag("1001", "sf", "player5", "3142", "1"));

		// getThirdOrderId posts to the given URL and returns JSON whose notifyUrl is the notify
		// path plus the new orderId. The order is the fourth on the server, after the three
		// uploads, and keeps "cp-9" as its extension.
		JSONObject order = new JSONObject(pay.getThirdOrderId("1001", "demo_app_key_1001", "3142", "cp-9",
				"http://order.sdk.example/getOrderID"));
		assertEquals("http://order.sdk.example/notify/" + order.getString("orderId"), order.getString("notifyUrl"));
		assertEquals("cp-9", server.orders().get(3).params.get("extension"));
	}

	@Test
	public void refusedAndUnansweredCallsTakeTheErrorPaths() throws Exception {
		// An empty app id is refused with status 400, which getThirdOrderId turns into a
		// NetworkException whose message contains the status.
		try {
			PayService.getInstance().getThirdOrderId("", "k", "3142", "cp-9", "http://order.sdk.example/getOrderID");
			fail("400 must throw");
		} catch (NetworkException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("400"));
		}

		// the server goes away: a port nobody listens on
		String port = System.getProperty("http.proxyPort");
		int dead;
		// Port 0 lets the system pick a free port, and closing the socket at once leaves a port
		// nothing listens on, so every call below fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			dead = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(dead));
		try {
			// With no answer, getMsgData posts its failure code 21, the uploads return null and
			// getPayResult throws; login reports -3 to the listener, and register returns -99.
			SystemService.getInstance().getMsgData("1001", "dev", handler, 11, 21, "sid", "u", "1");
			assertEquals(21, next());
			assertNull(PayService.getInstance().UpmpUpload("1001", "sf", "7", "6", "u", "3142", "2", "ext", "1"));
			assertNull(PayService.getInstance().alipayUpload("1001", "sf", "7", "6", "u", "3142", "2", "ext", "1"));
			try {
				PayService.getInstance().getPayResult("x");
				fail("no answer must throw");
			} catch (NetworkException expected) {
			}
			EltaTorCallBackListener.mOnLoginProcessListener = code -> got.add(code);
			control.startLoginThread(activity, "player6", "secret6", true);
			assertEquals(-3, next());
			assertEquals(-99, control.startRegister(activity, "player6", "secret6"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
