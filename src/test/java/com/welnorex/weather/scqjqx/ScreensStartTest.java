/*
 * Checks that screens start under Robolectric. One test reads every activity the package declares
 * and builds each one with a shared, well-filled intent. The other clicks through MainActivity's
 * bottom tabs and checks that the fragment in fL_show has a view. extras supplies the intent for
 * every screen, and shownView reads the current fragment. The video tab comes last because it
 * opens only after the inherited server marks the device token as paid.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._4_sjsp.F4;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx.bean._1_LyqxDataBean;
import com.welnorex.weather.scqjqx.bean._4_SjspVideoImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Every Activity in the manifest, and each tab of MainActivity, starts with its layout inflated. */
public class ScreensStartTest extends AppTestBase {

	/**
	 * Builds one intent that every screen can use. A few screens get their own bean or image list,
	 * chosen by the end of the class name. All screens get the same set of string, number and URL
	 * extras, so a screen finds the key it reads whichever spelling it uses (cityid, cityId,
	 * cityCode).
	 */
	private static Intent extras(String name) {
		Intent intent = new Intent();
		if (name.endsWith("LyqxItemMenuFA")) {
			_1_LyqxDataBean data = new _1_LyqxDataBean();
			data.name = "峨眉山";
			data.latitude = "29.60";
			data.longitude = "103.48";
			intent.putExtra("data", data);
		} else if (name.endsWith("VersionInfoA")) {
			intent.putExtra("msg", "新版本。修复问题");
		} else if (name.endsWith("SjspPicA")) {
			ArrayList<_4_SjspVideoImageBean> images = new ArrayList<_4_SjspVideoImageBean>();
			_4_SjspVideoImageBean image = new _4_SjspVideoImageBean();
			// The image URL is built from the inherited server's base URL, as are the page and
			// photo URLs below.
			image.url = server.baseUrl() + "/files/video_1.png";
			images.add(image);
			intent.putExtra("images", images);
		}
		intent.putExtra("title", "标题");
		intent.putExtra("cityName", "成都");
		intent.putExtra("cityCode", "12028");
		intent.putExtra("cityid", "12028");
		intent.putExtra("cityId", "12028");
		intent.putExtra("url", server.baseUrl() + "/files/page.html");
		intent.putExtra("content", "正文");
		intent.putExtra("path", RuntimeEnvironment.getApplication().getCacheDir() + "/doc.pdf");
		intent.putExtra("bitmap_url", server.baseUrl() + "/files/photo_1.png");
		intent.putExtra("voide_id", "c1");
		intent.putExtra("latitude", 29.60);
		intent.putExtra("longitude", 103.48);
		return intent;
	}

	@Test
	public void everyManifestActivityStarts() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		// An empty or short activity list would let the loop pass having checked nothing, so at
		// least 30 entries are required.
		assertTrue(activities.length >= 30);
		for (ActivityInfo info : activities) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
			try {
				// setup() takes the activity through create, start and resume. Any Throwable is
				// rethrown with info.name, so the failure says which of the many activities
				// failed.
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, extras(info.name)).setup();
				assertNotNull(info.name, controller.get().getWindow().getDecorView());
				// Each activity is taken through pause, stop and destroy before the next one is
				// built, so its teardown is exercised too.
				controller.pause().stop().destroy();
			} catch (Throwable e) {
				throw new AssertionError(info.name, e);
			}
		}
	}

	@Test
	public void everyTabShowsItsFragment() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The video tab, iV_menu_4, is left out here and handled after the loop. iV_menu_0 comes
		// last, so the loop ends on the first tab again.
		int[] tabs = { R.id.iV_menu_1, R.id.iV_menu_2, R.id.iV_menu_3, R.id.iV_menu_0 };
		for (int tab : tabs) {
			activity.findViewById(tab).performClick();
			// The fragment swap runs on the main looper, so 300 ms of clock are run before its
			// view is read.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			assertNotNull(shownView(activity));
		}
		// the video tab opens behind the subscription check, once the server has the device paid
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The token is set once start-up registration has answered, and setPaid needs it
				// to mark this device.
				return C.token.length() > 0;
			}
		});
		server.getStore().setPaid(C.token, true);
		// Runs 1.5 s of clock so that main-thread work queued before the click has run.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		activity.findViewById(R.id.iV_menu_4).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Main-thread work moves only when the looper is idled, so each poll runs it for
				// 200 ms before looking for F4.
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				return activity.getSupportFragmentManager().findFragmentById(R.id.fL_show) instanceof F4;
			}
		});
		assertNotNull(shownView(activity));
	}

	/**
	 * Returns null both when fL_show holds no fragment and when the fragment has no view, so one
	 * assertNotNull covers both cases.
	 */
	private static View shownView(MainActivity activity) {
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fL_show);
		return shown == null ? null : shown.getView();
	}
}
