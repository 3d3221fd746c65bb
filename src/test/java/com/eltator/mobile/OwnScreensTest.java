/*
 * Drives the platform's account screens through the game activity under Robolectric, against the
 * PlatformServer started in setUp. Helpers act as the player: they open the login dialog through
 * game.Login(), type into and click views by id, and poll with Waits until background work lands.
 * Platform pages that the game starts are taken from the shadow's started-activity queue, built as
 * ControlCenterActivity with that intent, and recorded so tearDown can end them. Messages to the
 * engine are captured by UnityPlayer and checked as exact text.
 */
package com.eltator.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.mobile.activity.ControlCenterActivity;
import com.eltator.mobile.activity.TwGameNotifyActivity;
import com.eltator.mobile.base.R;
import com.eltator.mobile.dialog.TwLoginDialog;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.status.TwBaseInfo;
import com.eltator.mobile.widget.TwCallbackListener;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwFrameInnerView;
import com.eltator.mobile.widget.view.TwInnerChangePwdView;
import com.eltator.sdk.net.utilss.MD5;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sstx.eltator.MainActivity;
import com.zalrilin.sstx.eltator.Waits;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

/** The platform's own account screens, driven from the game's Login() as a player would. */
@RunWith(RobolectricTestRunner.class)
public class OwnScreensTest {

	private PlatformServer server;
	private MainActivity game;
	private final List<ActivityController<ControlCenterActivity>> pages = new ArrayList<>();

	@Before
	public void setUp() {
		// Every test starts from a reset server with the login flag set. Captured messages, the
		// session, the float view and the saved-account list are cleared before the game activity
		// is built, so no test sees another test's login.
		server = PlatformServer.start();
		server.reset();
		server.setLoginFlag("1");
		UnityPlayer.clearMessages();
		TwBaseInfo.gSessionObj = null;
		TwFloatView.getInstance().onDestroyFloatView();
		TwLoginDialog.setList(null);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Platform pages end as the system ends them (the person centre's fragment is one instance). */
	@After
	public void tearDown() {
		// Pause, stop and destroy run in lifecycle order for each page opened through page().
		for (ActivityController<ControlCenterActivity> controller : pages) {
			controller.pause().stop().destroy();
		}
	}

	// ---- the player's hands ----

	private TwLoginDialog openLogin() {
		game.Login();
		// Login() shows the dialog asynchronously, so the wait polls until the newest dialog is a
		// showing TwLoginDialog.
		Waits.until("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof TwLoginDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (TwLoginDialog) ShadowDialog.getLatestDialog();
	}

	private static View root(TwLoginDialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		// performClick returns false when the view has no click listener, so a dead button fails
		// the test instead of doing nothing.
		assertTrue(root.findViewById(id).performClick());
	}

	private static void waitText(View root, int id, String expected) {
		// Polls for an exact text match. The quoted expected text also names the wait in its
		// failure message.
		Waits.until("\"" + expected + "\"", () -> expected.equals(text(root, id)));
	}

	private void login(TwLoginDialog dialog, String uname, String pwd) {
		type(root(dialog), R.id.tw_account_login_account, uname);
		type(root(dialog), R.id.tw_account_login_password, pwd);
		click(root(dialog), R.id.tw_account_login_log);
		// Success is judged only by the dialog closing. A rejected login leaves it open, and the
		// wait then times out.
		Waits.until("the login", () -> !dialog.isShowing());
	}

	/** What the game gets for a plain login of that account (the first, or the same account again). */
	private String plainLogin(String uname) {
		// First asserts that the session's uid matches the server account's uid. It then builds
		// the exact message: uid "u1" with session "s" gives "SDKManager.ON_LOGIN:
		// r=sf&userId=u1&token=s u1".
		String uid = server.account(uname).uid;
		assertEquals(uid, TwBaseInfo.gSessionObj.getUid());
		return "SDKManager.ON_LOGIN: r=sf&userId=" + uid + "&token=" + TwBaseInfo.gSessionObj.getSessionid() + " " + uid;
	}

	/** The started platform page, opened as the system would. */
	private ControlCenterActivity page(int pageId) {
		// getNextStartedActivity consumes the intent, so each started page can be opened only
		// once. The asserts check the class and the INTENT_VIEW page id, which reads 0 when the
		// extra is absent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ControlCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(pageId, intent.getIntExtra(TwChangeCenterView.INTENT_VIEW, 0));
		ActivityController<ControlCenterActivity> controller = Robolectric.buildActivity(ControlCenterActivity.class, intent);
		pages.add(controller);
		return controller.setup().get();
	}

	/** A shown view with that id in any window (popups included). */
	private static View inWindows(int id) {
		// Searches every root view that WindowManagerGlobal knows, which finds the float menu's
		// own window. A hidden view counts as absent, so tests can wait for the menu to close.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View view = windows.getRootView(name).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private ControlCenterActivity openPersonCentre() {
		TwFloatView.getInstance().getContentView().findViewById(R.id.img_floatwindows).performClick();
		Waits.until("the float menu", () -> inWindows(R.id.tw_floatPersoncenter) != null);
		inWindows(R.id.tw_floatPersoncenter).performClick();
		ControlCenterActivity centre = page(600);
		// The logout button only exists once the home-page fragment is in the frame, so its
		// presence marks the page as ready.
		Waits.until("the person centre home page", () -> centre.findViewById(R.id.tw_logout_account) != null);
		return centre;
	}

	private void loginAs(String uname, String pwd) {
		login(openLogin(), uname, pwd);
		// The float view shows after a login, so waiting for it confirms the login finished its
		// follow-up work.
		Waits.until("the float view", () -> TwFloatView.getInstance().isShowing());
	}

	// ---- jobs ----

	@Test
	@Config(qualifiers = "w960dp-h540dp-land")
	public void noticeOpensBeforeLoginOnlyWhenTheServerSaysShow() {
		// With no notice flag, Login() starts no activity and the dialog opens directly.
		TwLoginDialog direct = openLogin();
		assertNull(shadowOf(game).getNextStartedActivity());
		direct.dismiss();

		server.setNoticeShow(1);
		game.Login();
		// With show set to 1, Login() starts the notice activity, while the newest dialog is still
		// the earlier one.
		Waits.until("the notice", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(TwGameNotifyActivity.class.getName(), intent.getComponent().getClassName());
		// The intent's width and height are compared with fixed expected sizes under the landscape
		// qualifiers. The notice image must take the same size.
		assertEquals(640, intent.getIntExtra("width", 0));
		assertEquals(486, intent.getIntExtra("height", 0));
		assertEquals(direct, ShadowDialog.getLatestDialog());

		TwGameNotifyActivity notice = Robolectric.buildActivity(TwGameNotifyActivity.class, intent).setup().get();
		ImageView image = notice.findViewById(R.id.tw_img_gamenotife);
		assertEquals(640, image.getLayoutParams().width);
		assertEquals(486, image.getLayoutParams().height);
		Waits.until("the notice image", () -> image.getDrawable() != null);

		// Closing the notice finishes it and brings up a new, showing login dialog.
		click(notice.getWindow().getDecorView(), R.id.tw_img_closegamenotice);
		assertTrue(notice.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof TwLoginDialog);
		assertTrue(ShadowDialog.getLatestDialog() != direct && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginDialogOffersSavedAccountsAndTellsThePlayerWhatWentWrong() {
		server.addAccount("alice", "pw-alice1");
		server.addAccount("bob", "pw-bob22");
		// The accounts are saved in order. The later one is prefilled, and the history list starts
		// with the earlier one.
		TwLoginControl.addInfoToSharePreferences(game, "alice", "pw-alice1");
		TwLoginControl.addInfoToSharePreferences(game, "bob", "pw-bob22");

		TwLoginDialog dialog = openLogin();
		View root = root(dialog);
		assertEquals("bob", text(root, R.id.tw_account_login_account));
		// The password field holds the MD5 of the saved password, never the password itself.
		assertEquals(MD5.getMD5String("pw-bob22"), text(root, R.id.tw_account_login_password));

		type(root, R.id.tw_account_login_password, "");
		click(root, R.id.tw_account_login_log);
		// An empty password is rejected locally, so the tip is checked without a wait.
		assertEquals("请输入账号和密码", text(root, R.id.tw_login_msg));

		type(root, R.id.tw_account_login_password, "wrong-pw");
		click(root, R.id.tw_account_login_log);
		waitText(root, R.id.tw_login_msg, "密码错误");

		type(root, R.id.tw_account_login_account, "nobody");
		click(root, R.id.tw_account_login_log);
		waitText(root, R.id.tw_login_msg, "账号不存在");
		assertTrue(dialog.isShowing());
		// None of the failures reached the game.
		assertTrue(UnityPlayer.getMessages().isEmpty());

		click(root, R.id.tw_account_login_more);
		ListView history = root.findViewById(R.id.tw_login_history_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("alice", history.getAdapter().getItem(0));
		// Picking a history item hides the list and refills both fields with that account and its
		// hash.
		shadowOf(history).performItemClick(0);
		assertEquals(View.GONE, history.getVisibility());
		assertEquals("alice", text(root, R.id.tw_account_login_account));
		assertEquals(MD5.getMD5String("pw-alice1"), text(root, R.id.tw_account_login_password));

		click(root, R.id.tw_account_login_log);
		Waits.until("the login", () -> !dialog.isShowing());
		// Logging in with the prefilled hash succeeds, and it is the game's first message.
		assertEquals(plainLogin("alice"), UnityPlayer.getMessages().get(0));
		Waits.until("the float view", () -> TwFloatView.getInstance().isShowing());
		assertEquals("alice", TwPlatform.getInstance().twGetAccount(game));
	}

	@Test
	public void aTypedPasswordIsSavedOnlyAsItsHashWhichLogsInNextTime() {
		server.addAccount("hana", "pw-hana11");
		loginAs("hana", "pw-hana11");
		String saved = game.getSharedPreferences("eltator_sdk", 0).getAll().toString();
		// The whole prefs content must not contain the typed password. The content is also used as
		// the failure message.
		assertFalse(saved, saved.contains("pw-hana11"));

		TwLoginDialog next = openLogin();
		assertEquals(MD5.getMD5String("pw-hana11"), text(root(next), R.id.tw_account_login_password));
		click(root(next), R.id.tw_account_login_log);
		// The hash-prefilled second login gives a second message, equal to a plain login of the
		// same account.
		Waits.until("the second login", () -> UnityPlayer.getMessages().size() == 2);
		assertEquals(plainLogin("hana"), UnityPlayer.getMessages().get(1));
	}

	@Test
	public void innerPagesKeepEachListenerAndShowTheTitleTheyAreGiven() throws Exception {
		TwFrameInnerView page = new TwInnerChangePwdView(game);
		TwCallbackListener<Integer> listener = new TwCallbackListener<Integer>() {
			@Override
			public void callback(Integer result) {
			}
		};
		// AddCallBackListener returns the listener it stored, and the same tag gives it back.
		assertEquals(listener, page.AddCallBackListener(7, listener, false));
		assertEquals(listener, page.getCallBackListenerByTag(7));
		// getFormatTitle is private, so it is reached by reflection. It must return the plain
		// string for the given id.
		Method title = TwFrameInnerView.class.getDeclaredMethod("getFormatTitle", int.class);
		title.setAccessible(true);
		assertEquals(game.getString(android.R.string.ok), title.invoke(page, android.R.string.ok));
	}

	@Test
	public void registerPageOffersAQuickAccountAndLogsInWithIt() {
		server.addAccount("taken_name", "pw-taken1");
		TwLoginDialog dialog = openLogin();
		click(root(dialog), R.id.tw_account_login_reg);
		ControlCenterActivity register = page(100);
		View root = register.getWindow().getDecorView();
		// The first resume fetches a quick account. Its name must be non-empty and not yet known
		// to the server.
		waitText(root, R.id.tw_account_register_tips, "已为您生成账号和密码，请记住后点击注册");
		String quick = text(root, R.id.tw_account_register_account);
		assertTrue(quick.length() > 0);
		assertNull(server.account(quick));

		// Clearing the account trips the local empty check without any request.
		type(root, R.id.tw_account_register_account, "");
		click(root, R.id.tw_register_button);
		assertEquals("账号和密码不能为空", text(root, R.id.tw_account_register_tips));

		type(root, R.id.tw_account_register_account, "taken_name");
		click(root, R.id.tw_register_button);
		// A name the server already has gives the exists tip, and the page stays open.
		waitText(root, R.id.tw_account_register_tips, "注册失败：账号已存在");

		type(root, R.id.tw_account_register_account, quick);
		click(root, R.id.tw_register_button);
		// The generated name registers and auto-logs in. The page finishes, the dialog closes and
		// the game gets a plain login message.
		Waits.until("the logged-in game", () -> !UnityPlayer.getMessages().isEmpty());
		assertEquals(plainLogin(quick), UnityPlayer.getMessages().get(0));
		assertTrue(register.isFinishing());
		assertFalse(dialog.isShowing());
		Waits.until("the float view", () -> TwFloatView.getInstance().isShowing());

		// The next dialog prefills the new account and lists it first, since the -92 register path
		// saved it.
		View next = root(openLogin());
		assertEquals(quick, text(next, R.id.tw_account_login_account));
		click(next, R.id.tw_account_login_more);
		assertEquals(quick, ((ListView) next.findViewById(R.id.tw_login_history_list)).getAdapter().getItem(0));
	}

	@Test
	public void floatViewDocksLeftOrRightAndItsMenuOpensThePersonCentre() {
		server.addAccount("alice", "pw-alice1");
		loginAs("alice", "pw-alice1");
		View button = TwFloatView.getInstance().getContentView().findViewById(R.id.img_floatwindows);
		int width = game.getResources().getDisplayMetrics().widthPixels;

		// Dragging from x 300 to x 10 docks the button at or left of 0. Dragging from 10 to 300
		// docks it at exactly the screen width.
		drag(button, 300, 10);
		assertTrue(windowX(button) <= 0);
		drag(button, 10, 300);
		assertEquals(width, windowX(button));

		button.performClick();
		Waits.until("the float menu", () -> inWindows(R.id.tw_floatPersoncenter) != null);
		View menu = inWindows(R.id.tw_floatPersoncenter);
		// With the button docked right, the menu's parent uses the right-side background.
		assertEquals(R.drawable.tw_float_menu_right_bg,
				shadowOf(((View) menu.getParent()).getBackground()).getCreatedFromResId());
		menu.performClick();
		ControlCenterActivity centre = page(600);
		Waits.until("the person centre home page", () -> centre.findViewById(R.id.tw_logout_account) != null);
		// Choosing an entry closes the menu window.
		assertNull(inWindows(R.id.tw_floatPersoncenter));
	}

	private static void drag(View view, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time, with later event times and a y that drifts from
		// 200 to 220.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 220, 0));
		// Idling the main looper after the move and again after the up lets posted window updates
		// land before the next event and before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 220, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int windowX(View view) {
		// Reads the float window's x from its WindowManager layout params.
		return ((WindowManager.LayoutParams) view.getRootView().getLayoutParams()).x;
	}

	@Test
	public void personCentreShowsTheSessionAndChangesThePassword() {
		// The account has a phone, so the home page shows it as bound, while real-name status
		// starts unverified.
		server.addAccount("carol", "pw-carol1").phone = "13800000002";
		loginAs("carol", "pw-carol1");
		ControlCenterActivity centre = openPersonCentre();
		assertEquals("已绑定", text(centre.getWindow().getDecorView(), R.id.tw_personal_center_changebindphone_status));
		assertEquals("未认证", text(centre.getWindow().getDecorView(), R.id.tw_personal_center_fcm_status));

		click(centre.getWindow().getDecorView(), R.id.tw_personal_center_changepwd_layout);
		View root = centre.getWindow().getDecorView();
		click(root, R.id.tw_changepwd_confirm_btn);
		// With both fields empty, the tip comes locally.
		assertEquals("请输入原密码和新密码", text(root, R.id.tw_changepwd_tips));
		type(root, R.id.tw_changepwd_old_pwd, "not-mine");
		type(root, R.id.tw_changepwd_new_pwd, "pw-carol2");
		click(root, R.id.tw_changepwd_confirm_btn);
		waitText(root, R.id.tw_changepwd_tips, "密码修改失败，请检查原密码");
		// A wrong old password leaves the server's password unchanged.
		assertEquals("pw-carol1", server.account("carol").pwd);

		type(root, R.id.tw_changepwd_old_pwd, "pw-carol1");
		click(root, R.id.tw_changepwd_confirm_btn);
		// Success returns to the home page, whose frame no longer holds the change-password tips.
		Waits.until("back on the home page", () -> centre.findViewById(R.id.tw_changepwd_tips) == null);
		assertEquals("pw-carol2", server.account("carol").pwd);
		assertNotNull(centre.findViewById(R.id.tw_logout_account));
	}

	@Test
	public void bindPhoneAndRealNameCheckShowOnTheHomePage() {
		server.addAccount("dave", "pw-dave11");
		loginAs("dave", "pw-dave11");
		ControlCenterActivity centre = openPersonCentre();
		View root = centre.getWindow().getDecorView();
		assertEquals("未绑定", text(root, R.id.tw_personal_center_changebindphone_status));
		assertEquals("未认证", text(root, R.id.tw_personal_center_fcm_status));

		click(root, R.id.tw_personal_center_changebindphone_layout);
		click(root, R.id.tw_bindingphone_code_btn);
		// Asking for a code without a phone fails locally.
		assertEquals("请输入手机号码", text(root, R.id.tw_bindingphone_tips));
		type(root, R.id.tw_bindingphone_phone_edit, "13900000003");
		click(root, R.id.tw_bindingphone_code_btn);
		waitText(root, R.id.tw_bindingphone_tips, "验证码已发送，请查收短信");
		// The server's last SMS code for that number is typed back.
		type(root, R.id.tw_bindingphone_code_edit, server.lastSmsCode("13900000003"));
		click(root, R.id.tw_binding_button);
		Waits.until("back on the home page", () -> centre.findViewById(R.id.tw_bindingphone_tips) == null);
		assertEquals("已绑定", text(root, R.id.tw_personal_center_changebindphone_status));
		assertEquals("13900000003", server.account("dave").phone);

		click(root, R.id.tw_personal_center_fcm_layout);
		type(root, R.id.tw_realname_edit, "张三");
		type(root, R.id.tw_idcard_edit, "12345");
		click(root, R.id.tw_fcm_confirm_btn);
		// The server rejects a short id number with the failure tip, and the page stays.
		waitText(root, R.id.tw_fcm_tips, "实名认证失败，请检查姓名和身份证号码");
		type(root, R.id.tw_idcard_edit, "11010519491231002X");
		click(root, R.id.tw_fcm_confirm_btn);
		Waits.until("back on the home page", () -> centre.findViewById(R.id.tw_fcm_tips) == null);
		assertEquals("已认证", text(root, R.id.tw_personal_center_fcm_status));
		assertEquals("11010519491231002X", server.account("dave").idCard);
	}

	@Test
	public void logoutFromThePersonCentreReachesTheGame() {
		server.addAccount("erin", "pw-erin11");
		loginAs("erin", "pw-erin11");
		ControlCenterActivity centre = openPersonCentre();
		// Clearing the messages first makes the logout the only message to check.
		UnityPlayer.clearMessages();

		click(centre.getWindow().getDecorView(), R.id.tw_logout_account);
		Waits.until("the logout", () -> !UnityPlayer.getMessages().isEmpty());
		assertEquals("SDKManager.ON_LOGOUT: ", UnityPlayer.getMessages().get(0));
		// Exactly one unlogin request reached the server. The float view hides and the page
		// finishes.
		assertEquals(1, server.requests("unlogin").size());
		assertFalse(TwFloatView.getInstance().isShowing());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void forgotPasswordByPhoneResetsItForTheNextLogin() {
		server.addAccount("frank", "pw-frank1").phone = "13700000004";
		TwLoginDialog dialog = openLogin();
		click(root(dialog), R.id.tw_login_forget_password);
		ControlCenterActivity forgot = page(604);
		View root = forgot.getWindow().getDecorView();

		type(root, R.id.tw_forgetpwd_account_edit, "frank");
		click(root, R.id.tw_forgetpwd_phone_btn);
		// Without a phone, the local tip asks for both the account and the phone.
		assertEquals("请输入账号和绑定的手机号码", text(root, R.id.tw_forgetpwd_tips));
		type(root, R.id.tw_forgetpwd_phone_edit, "13700000004");
		click(root, R.id.tw_forgetpwd_phone_btn);
		waitText(root, R.id.tw_forgetpwd_tips, "验证码已发送到绑定的手机");
		type(root, R.id.tw_forgetpwd_code_edit, "000000");
		click(root, R.id.tw_forgetpwd_code_btn);
		// A wrong code keeps the page open with the error tip.
		waitText(root, R.id.tw_forgetpwd_tips, "验证码错误，请重新输入");
		type(root, R.id.tw_forgetpwd_code_edit, server.lastSmsCode("13700000004"));
		click(root, R.id.tw_forgetpwd_code_btn);
		// The right code brings up the reset view inside the same activity, carrying the account
		// over.
		Waits.until("the reset page", () -> forgot.findViewById(R.id.tw_set_password_account) != null);

		assertEquals("账号：frank", text(root, R.id.tw_set_password_account));
		type(root, R.id.tw_set_password_new, "pw-frank2");
		type(root, R.id.tw_set_password_confirm, "pw-frank3");
		click(root, R.id.tw_set_password_btn);
		// A mismatch is caught locally, so no wait is needed.
		assertEquals("两次输入的密码不一致", text(root, R.id.tw_set_password_tips));
		type(root, R.id.tw_set_password_confirm, "pw-frank2");
		click(root, R.id.tw_set_password_btn);
		// Success finishes the page. The original dialog still logs in with the new password.
		Waits.until("the pages closing", forgot::isFinishing);
		assertEquals("pw-frank2", server.account("frank").pwd);

		login(dialog, "frank", "pw-frank2");
		assertEquals(plainLogin("frank"), UnityPlayer.getMessages().get(0));
	}

	@Test
	public void backAndExitWalkThePageStack() {
		server.addAccount("gina", "pw-gina11");
		loginAs("gina", "pw-gina11");
		ControlCenterActivity centre = openPersonCentre();
		View root = centre.getWindow().getDecorView();
		ViewGroup frame = centre.findViewById(R.id.tw_frame);
		// The home view is the frame's first child, and inner pages stack on top of it.
		View home = frame.getChildAt(0);

		click(root, R.id.tw_personal_center_changepwd_layout);
		assertNotNull(centre.findViewById(R.id.tw_changepwd_tips));
		click(root, R.id.tw_title_back);
		// Title back pops to exactly the home view, and its status text is still shown.
		assertEquals(1, frame.getChildCount());
		assertEquals(home, frame.getChildAt(0));
		assertNull(centre.findViewById(R.id.tw_changepwd_tips));
		assertEquals("未绑定", text(root, R.id.tw_personal_center_changebindphone_status));

		click(root, R.id.tw_personal_center_changebindphone_layout);
		assertNotNull(centre.findViewById(R.id.tw_bindingphone_tips));
		// The hardware back key also pops the inner page without finishing the activity.
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home, frame.getChildAt(0));
		assertFalse(centre.isFinishing());

		click(root, R.id.tw_title_back);
		// Back on the home page itself finishes the activity.
		assertTrue(centre.isFinishing());
	}
}
