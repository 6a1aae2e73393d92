/*
 * Tests the start-up path. LogoA registers the device and routes to GuideA, ADA or MainActivity.
 * GuideA stores the next start's ad data in welcome_xml and the ad images under C.pathItem[6]. ADA
 * rolls those ads and then opens MainActivity. MainActivity shows the tabs, runs the subscription
 * check, offers to upload a crash log and starts the VersionS update check. opens and
 * waitForStoredAds are the shared waits: one runs the clock until an activity starts the expected
 * screen, the other polls until both ad files are stored.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._0_tqqs.F0;
import com.welnorex.weather.scqjqx._1_lyqx.F1;
import com.welnorex.weather.scqjqx._5_gd.VersionInfoA;
import com.welnorex.weather.scqjqx._5_gd.VersionS;
import com.welnorex.weather.scqjqx._main.ADA;
import com.welnorex.weather.scqjqx._main.GuideA;
import com.welnorex.weather.scqjqx._main.LogoA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx._main.ShowWebA;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.tools.CU_CrashHandler;
import com.welnorex.weather.scqjqx.tools.CU_T;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubStore;

/** Issue 8: the start-up jobs, driven from the launcher LogoA or from the screen itself. */
public class StartUpTest extends AppTestBase {

	/**
	 * Opens the welcome_xml preferences that the start-up screens share; mode 0 is MODE_PRIVATE.
	 */
	private static SharedPreferences welcome() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("welcome_xml", 0);
	}

	/** Runs the clock until the activity opens another one, which must be of the given class. */
	private static Intent opens(Class<?> type, final Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable hand the started intent back.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so a later call sees only
				// screens started after this one.
				next[0] = shadowOf(activity).getNextStartedActivity();
				if (next[0] == null) {
					// The clock moves only while nothing has started, so the activity is not
					// driven on past the moment it opens the next screen.
					ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				}
				return next[0] != null;
			}
		});
		// Fails if the activity opened any class other than the expected one.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The ad data and images of the next start are stored. */
	private static void waitForStoredAds() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test expects exactly two ads, ad_1.png and ad_2.png. A length above 0 means
				// each download has written bytes, not only created the file.
				return welcome().getInt("image_num", 0) == 2 && new File(C.pathItem[6], "ad_1.png").length() > 0
						&& new File(C.pathItem[6], "ad_2.png").length() > 0;
			}
		});
	}

	@Test
	public void logoRegistersThenOpensGuideAdsOrMainScreen() throws Exception {
		// An empty token makes this a first start, so LogoA must register the device.
		C.token = "";
		LogoA first = Robolectric.buildActivity(LogoA.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return C.token.length() > 0;
			}
		});
		// The server store records the registration under the new token with system set to
		// android.
		assertEquals("android", server.getStore().getDevice(C.token).get("system"));
		// The ad interval of 8 hours was stored during start-up; the default of -1 makes the check
		// fail if it was never stored.
		assertEquals(8, welcome().getInt("ad_space_time_in_hour", -1));
		opens(GuideA.class, first);
		// later starts: the ads when due (none shown yet), then the main screen until the interval has passed
		opens(ADA.class, Robolectric.buildActivity(LogoA.class).setup().get());
		// The third start comes right after the second, within the 8-hour interval, so it goes
		// straight to the main screen.
		opens(MainActivity.class, Robolectric.buildActivity(LogoA.class).setup().get());
	}

	@Test
	public void guidePagesToMainScreenAndFetchesNextStartsAds() throws Exception {
		// Building GuideA is enough to start the ad request for the next start.
		GuideA guide = Robolectric.buildActivity(GuideA.class).setup().get();
		waitForStoredAds();
		assertEquals(server.baseUrl() + "/files/page.html", welcome().getString("image_url_0", null));
		// roll_time is in seconds: adsRollForServersTimeAndTapOpensLink sees page 0 at 2900 ms and
		// page 1 at 3000 ms.
		assertEquals(3, welcome().getInt("roll_time", 0));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_welcome);
		// The guide has three pages, and the start button is tapped on the last one, index 2.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		guide.findViewById(R.id.tv_start).performClick();
		opens(MainActivity.class, guide);
		// GuideA finishes itself when it opens the main screen.
		assertTrue(guide.isFinishing());
		// the flag LogoA reads
		assertFalse(welcome().getBoolean("is_first_use", true));
	}

	@Test
	public void adsRollForServersTimeAndTapOpensLink() throws Exception {
		// Fetches and stores the ads directly, with no GuideA screen.
		GuideA.requestADData(RuntimeEnvironment.getApplication());
		waitForStoredAds();
		ADA ads = Robolectric.buildActivity(ADA.class).setup().get();
		// The first child of ADA's content view is the ad ViewPager.
		ViewPager pager = (ViewPager) ((ViewGroup) ads.findViewById(android.R.id.content)).getChildAt(0);
		String link = server.baseUrl() + "/files/page.html";
		// Each ad page is tagged with its link, so findViewWithTag picks the ad by its URL.
		pager.findViewWithTag(link).performClick();
		assertEquals(link, opens(ShowWebA.class, ads).getStringExtra("url"));
		// the second ad has no link
		pager.findViewWithTag("").performClick();
		// An empty tag means the ad has no link, so tapping it starts nothing.
		assertNull(shadowOf(ads).getNextStartedActivity());
		// With roll_time 3, page 0 is still shown after 2900 ms, and another 100 ms, making 3000,
		// moves the pager to page 1.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertEquals(0, pager.getCurrentItem());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
		// After the last ad's time has passed, ADA opens the main screen and finishes.
		opens(MainActivity.class, ads);
		assertTrue(ads.isFinishing());
	}

	@Test
	public void mainScreenSwapsTabsAndSubscriptionCheckAnswersUnpaid() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All five tab icons, the video tab iV_menu_4 included, must have drawables.
		int[] tabs = { R.id.iV_menu_0, R.id.iV_menu_1, R.id.iV_menu_2, R.id.iV_menu_3, R.id.iV_menu_4 };
		for (int tab : tabs) {
			assertNotNull(((ImageView) main.findViewById(tab)).getDrawable());
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				// The start-up subscription check answers with an alert dialog; each poll runs 100
				// ms of clock until it appears.
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		final AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(unpaid).getMessage().toString().contains("2元"));
		// The unpaid answer is stored on the device as customized "003", which findDeviceAuth
		// reads back.
		assertEquals("003", CU_T.getInstance().findDeviceAuth(main).customized);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// The weather tab F0 is the fragment shown at start.
		assertTrue(shown(main) instanceof F0);
		main.findViewById(R.id.iV_menu_1).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(shown(main) instanceof F1);
		// the video tab asks the server again and stays closed
		main.findViewById(R.id.iV_menu_4).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				// A different dialog object shows that the tab's own check has answered; comparing
				// by identity tells it apart from the start-up dialog.
				return ShadowAlertDialog.getLatestAlertDialog() != unpaid;
			}
		});
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// The fragment is still F1, so the unpaid answer kept the video tab from opening.
		assertTrue(shown(main) instanceof F1);
	}

	private static Object shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fL_show);
	}

	@Test
	public void crashLogIsOfferedAndUploadedAtNextStart() throws Exception {
		// the crashed process: its end (Bugly ends the JVM) is left out
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// This empty handler swallows the thread's exception, so the crash ends nothing in the
			// test.
			public void uncaughtException(Thread t, Throwable e) {
			}
		});
		// init installs the app's crash handler, which writes the log and sets the crash flag in
		// the save preferences.
		CU_CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash for the log");
			}
		});
		crash.start();
		// join waits until the handler has run on the crashed thread.
		crash.join();
		// the next start
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog offer = null;
		// Several dialogs may be shown at start; the offer is picked by its message, and the last
		// match wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (shadowOf((AlertDialog) dialog).getMessage().toString().contains("上传日志")) {
				offer = (AlertDialog) dialog;
			}
		}
		// Showing the offer clears isCrash, so a later start does not ask again.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).getBoolean("isCrash", true));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The success toast is the sign that the upload request has returned.
				return "上传完成,感谢您的支持".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		List<StubStore.Upload> uploads = server.getStore().getUploads();
		// The newest upload is the one just made.
		StubStore.Upload log = uploads.get(uploads.size() - 1);
		assertEquals("/sys/uploadLog", log.path);
		assertEquals("log", log.fields.get("fileType"));
		assertTrue(new String(log.bytes, "UTF-8").contains("crash for the log"));
	}

	@Test
	public void updateCheckAtStartShowsNotesOnlyForNewerVersion() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two seconds of clock let MainActivity start the update-check service.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent check = shadowOf(main).getNextStartedService();
		assertEquals(VersionS.class.getName(), check.getComponent().getClassName());
		// The check started at launch runs silently, with isNeedShowInfo set to false.
		assertFalse(check.getBooleanExtra("isNeedShowInfo", true));
		// The service is built from a copy of the started intent, then created and started with
		// start id 1.
		final VersionS silent = Robolectric.buildService(VersionS.class, new Intent(check)).create().startCommand(0, 1).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(silent).isStoppedBySelf();
			}
		});
		// The app reports version "1", and with the server also at 1 nothing is opened.
		assertEquals("1", server.getStore().getLastRequest("/deviceinfos/isNewVersion").get("version"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// With the server at version 2, the same silent check finds a newer version and opens
		// VersionInfoA with the notes.
		server.getStore().setAppVersion(2);
		try {
			Robolectric.buildService(VersionS.class, new Intent(check)).create().startCommand(0, 2);
			Intent notes = opens(VersionInfoA.class, main);
			VersionInfoA shown = Robolectric.buildActivity(VersionInfoA.class, notes).setup().get();
			// Each line of the notes text ends with \r\n.
			assertEquals("发现新版本\r\n修复了已知问题，优化了启动速度\r\n",
					((TextView) shown.findViewById(R.id.tV_show_info)).getText().toString());
		} finally {
			// Sets the server back to version 1 so later tests see the default.
			server.getStore().setAppVersion(1);
		}
	}
}
