/*
 * Tests the app's helpers through the code that calls them. CU_CrashHandler writes a crash log and
 * marks the crash, so MainActivity offers an upload. BaiDuPushReceiver turns a pushed JSON message
 * into the screen or intent for its file_type. CU_T's stored device authorisation decides whether
 * the video tab F4 opens without a new check. Each test runs the main looper itself, because
 * screen work and replies move only when the clock is advanced.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._4_sjsp.F4;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx._main.ShowOtherA;
import com.welnorex.weather.scqjqx._main.ShowPdfA;
import com.welnorex.weather.scqjqx._main.ShowWebA;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.tools.BaiDuPushReceiver;
import com.welnorex.weather.scqjqx.tools.CU_CrashHandler;
import com.welnorex.weather.scqjqx.tools.CU_T;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The app's tools (CU_T, the crash handler) through the code that uses them. */
public class ToolsTest extends AppTestBase {

	@Test
	public void crashLogReachesTheUploadPromptOfMainActivity() throws Exception {
		// C.onCreate installed the handler after Bugly's, which ends the process as on a phone: here
		// it is installed alone, so that the crash does not end the test JVM
		Thread.setDefaultUncaughtExceptionHandler(null);
		CU_CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crashing.start();
		crashing.join();
		// The handler stores the log's path under logFilePathAndName in the save preferences.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("save", 0);
		File log = new File(sp.getString("logFilePathAndName", ""));
		assertTrue(log.isFile());
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("boom"));

		// On start, MainActivity reads the crash flag and shows the upload question as its first
		// dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(dialog.isShowing());
		assertEquals("程序上次意外终止，是否上传日志来帮助我们更好的解决问题？", shadowOf(dialog).getMessage().toString());
		// Showing the question resets isCrash to false, and crashLogNeedUploadFlag becomes 1.
		assertFalse(sp.getBoolean("isCrash", true));
		assertEquals(1, C.crashLogNeedUploadFlag);
	}

	@Test
	public void pushedDocumentsOpenTheScreenThatReadsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BaiDuPushReceiver receiver = new BaiDuPushReceiver();
		String base = server.baseUrl() + "/files/";

		// Each message is JSON whose file_type chooses the target; text goes to ShowOtherA, which
		// shows content.
		receiver.onNotificationClicked(app, "", "", "{\"msgTitle\":\"正文\",\"file_type\":\"text\",\"content\":\"今天有雨\"}");
		// The intent the receiver started is taken from the application's queue and built into the
		// real screen.
		ShowOtherA other = Robolectric.buildActivity(ShowOtherA.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("今天有雨", ((TextView) other.findViewById(R.id.tV_content)).getText().toString());

		receiver.onNotificationClicked(app, "", "", "{\"msgTitle\":\"网页\",\"file_type\":\"html\",\"url\":\"" + base + "page.html\"}");
		ShowWebA web = Robolectric.buildActivity(ShowWebA.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// html goes to ShowWebA, which loads the url in its WebView and shows msgTitle as its
		// title.
		assertEquals(base + "page.html", shadowOf((WebView) web.findViewById(R.id.wv_showhtml)).getLastLoadedUrl());
		assertEquals("网页", ((TextView) web.findViewById(R.id.tV_top_title)).getText().toString());
		// a url wrapped in single quotes opens without them
		receiver.onNotificationClicked(app, "", "", "{\"file_type\":\"html\",\"url\":\"'" + base + "page.html'\"}");
		assertEquals(base + "page.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

		// pdf goes to ShowPdfA with a local path under C.pathItem[0] to download the file into.
		receiver.onNotificationClicked(app, "", "", "{\"msgTitle\":\"公报\",\"file_type\":\"pdf\",\"url\":\"" + base + "bulletin.pdf\"}");
		Intent pdf = shadowOf(app).getNextStartedActivity();
		final File path = new File(pdf.getStringExtra("path"));
		assertEquals(new File(C.pathItem[0]), path.getParentFile());
		Robolectric.buildActivity(ShowPdfA.class, pdf).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the downloaded file reaches the expected 1171 bytes.
				return path.length() == 1171;
			}
		});

		receiver.onNotificationClicked(app, "", "", "{\"msgTitle\":\"视频\",\"file_type\":\"mp4\",\"url\":\"" + base + "clip.mp4\"}");
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(base + "clip.mp4", video.getDataString());
		assertEquals("video/*", video.getType());
	}

	@Test
	public void storedSubscriptionOpensTheVideoTabWithoutAsking() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the start-up check has answered unpaid and stored it
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				// "003" is the stored unpaid answer from the start-up check.
				return "003".equals(CU_T.getInstance().findDeviceAuth(activity).customized);
			}
		});
		// Marks this device's token as paid before the tab runs its own check.
		server.getStore().setPaid(C.token, true);
		activity.findViewById(R.id.iV_menu_4).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the check stored "001"; F4 has its data (after which it stores nothing more)
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				return "001".equals(CU_T.getInstance().findDeviceAuth(activity).customized)
						&& activity.getSharedPreferences("data_cache_f4_json", 0).contains("data_cache_f4_json");
			}
		});
		// unpaid again on the server: the stored answer still opens the tab, with no new check
		server.getStore().setPaid(C.token, false);
		// Leaving for tab 0 and running 1.2 s of clock lets the app settle before the video tab is
		// tapped again.
		activity.findViewById(R.id.iV_menu_0).performClick();
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		activity.findViewById(R.id.iV_menu_4).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// F4 is in fL_show after only 300 ms, so the tab opened from the stored "001" even though
		// the server now says unpaid.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fL_show) instanceof F4);
	}
}
