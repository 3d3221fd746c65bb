/*
 * Robolectric tests for TwDownLoadGameService. Each test builds the service with intent extras for
 * the name, URL, file name and path, starts it, and then checks three things: the file saved to
 * external storage matches the server's apk bytes, the notification's inflated view shows the
 * final state, and an install intent is started. The cases are a duplicate start, resuming a
 * partial file, a server that ignores the range, and a failed download.
 */
package com.eltator.mobile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltator.mobile.base.R;
import com.zalrilin.sstx.eltator.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import platformserver.PlatformServer;

/** The game download service against the stand-in server's apk bytes. */
@RunWith(RobolectricTestRunner.class)
public class TwDownLoadGameServiceTest {

	private PlatformServer server;
	private Application app;

	@Before
	public void setUp() {
		server = PlatformServer.start();
		server.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts with flags 0 and start id 1.
	 */
	private ServiceController<TwDownLoadGameService> start(String url) {
		return created(url).startCommand(0, 1);
	}

	/**
	 * The tests expect the file at the storage root, named after the URL's last segment, whatever
	 * the file name and path extras say.
	 */
	private ServiceController<TwDownLoadGameService> created(String url) {
		Intent intent = new Intent(app, TwDownLoadGameService.class)
				.putExtra(TwDownLoadGameService.KEY_NAME, "示例游戏")
				.putExtra(TwDownLoadGameService.KEY_URL, url)
				.putExtra(TwDownLoadGameService.KEY_FILENAME, "demo.png")
				.putExtra(TwDownLoadGameService.KEY_PATH, "/icons/");
		return Robolectric.buildService(TwDownLoadGameService.class, intent).create();
	}

	/** The notification bar as the player would see it. */
	private View notificationBar() {
		// Exactly one notification must exist; its remote view is inflated to read what the player
		// sees.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		return shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null);
	}

	private String text(View bar, int id) {
		return ((TextView) bar.findViewById(id)).getText().toString();
	}

	/**
	 * Counts server requests for one path, to prove a file was fetched only once.
	 */
	private int apkRequests(String path) {
		int n = 0;
		for (PlatformServer.Request r : server.requests()) {
			n += path.equals(r.path) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void downloadsOnceWithProgressThenOffersInstall() throws Exception {
		ServiceController<TwDownLoadGameService> service = created("http://down.sdk.example/game/demo.apk");
		// the same game again while it downloads: both starts come before the main thread runs anything
		service.get().onStartCommand(service.getIntent(), 0, 1);
		service.get().onStartCommand(service.getIntent(), 0, 2);

		Waits.until("the install offer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "demo.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.apkBytes("/game/demo.apk"), Files.readAllBytes(apk.toPath()));
		// A single request confirms the duplicate start was ignored.
		assertEquals(1, apkRequests("/game/demo.apk"));

		View bar = notificationBar();
		assertEquals("示例游戏", text(bar, R.id.tw_tv_notify_apkname));
		assertEquals("100%", text(bar, R.id.tw_tv_notify_percentum));
		assertEquals(100, ((ProgressBar) bar.findViewById(R.id.tw_pb_notify)).getProgress());
		assertEquals("下载完成,点击安装", text(bar, R.id.tw_tv_notify_speed));
		// The service stops itself once done, and only one install offer was made.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void resumesAPartialFileFromWhereItStopped() throws Exception {
		byte[] full = server.apkBytes("/game/part.apk");
		File apk = new File(Environment.getExternalStorageDirectory(), "part.apk");
		// The first 50000 bytes already on disk must be completed into the full file.
		Files.write(apk.toPath(), Arrays.copyOf(full, 50000));

		start("http://down.sdk.example/game/part.apk");

		Waits.until("the install offer", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertArrayEquals(full, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void startsOverWhenTheServerSendsTheWholeFile() throws Exception {
		// When the server ignores the range and sends everything, the file must still equal the
		// whole apk rather than old bytes plus a full copy.
		server.setIgnoreRange(true);
		resumesAPartialFileFromWhereItStopped();
	}

	@Test
	public void aFailedDownloadSaysSoAndOffersNoInstall() {
		// The server has no such file, so the notification must show the failure text and no
		// install is offered.
		start("http://down.sdk.example/game/missing.zip");

		Waits.until("the failure note", () -> "下载失败，请重试！".equals(text(notificationBar(), R.id.tw_tv_notify_speed)));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
