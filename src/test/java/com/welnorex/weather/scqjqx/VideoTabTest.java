/*
 * Runs the video tab end to end under Robolectric against the test server inherited from
 * AppTestBase. Each test calls startApp, which dismisses the start-up subscription dialog, and
 * most then call openPaidVideoTab, which marks the device paid on the server and opens F4. The
 * fields activity, f4 and f4List are filled by those two helpers in that order, so tapInF4Row and
 * scrollToEnd work only after openPaidVideoTab. Screens F4 opens are built by hand from the Intent
 * it recorded, because Robolectric records started activities rather than launching them. Replies
 * come back on other threads, so every check polls through waitFor while advancing the main
 * looper.
 */
package com.welnorex.weather.scqjqx;

import static com.welnorex.weather.scqjqx.LifeTabTest.row;
import static com.welnorex.weather.scqjqx.LifeTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._4_sjsp.F4;
import com.welnorex.weather.scqjqx._4_sjsp.SjspDownloadLiveComponentA;
import com.welnorex.weather.scqjqx._4_sjsp.SjspPicA;
import com.welnorex.weather.scqjqx._4_sjsp.SjspVideoList1A;
import com.welnorex.weather.scqjqx._4_sjsp.SjspVideoList2A;
import com.welnorex.weather.scqjqx._4_sjsp.SjspVideoSrarchA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.tools.CU_T;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Issue 12, the video tab F4 behind the subscription check, its lists, search and players. */
public class VideoTabTest extends AppTestBase {

	/**
	 * The start of the subscription dialog's message. Tests match it with startsWith, so the rest
	 * of the message may change without breaking them.
	 */
	private static final String SUBSCRIBE = "每月仅需2元";
	/**
	 * The package the live component is installed under. The player Intent names a class inside
	 * this package.
	 */
	private static final String LIVE_APP = "com.welnorex.weather.scqjqx_live";

	/**
	 * Null until startApp runs. f4 and f4List stay null until openPaidVideoTab runs.
	 */
	private MainActivity activity;
	private F4 f4;
	private ListView f4List;

	/** Starts the app and waits for the start-up subscription check, which finds this new device unpaid. */
	private void startApp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the main looper 300 ms so posted start-up work runs and the subscription check
		// is sent before the wait begins.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Passing null makes any showing dialog count, since a fresh test has none yet.
		AlertDialog startup = waitForDialog(null);
		assertTrue(shadowOf(startup).getMessage().toString().startsWith(SUBSCRIBE));
		// Dismissed so later dialog waits and taps reach the tab instead of this dialog.
		startup.dismiss();
	}

	/** Waits for an alert dialog other than the one given, showing. */
	private static AlertDialog waitForDialog(final AlertDialog before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				// The comparison is by identity. The dialog passed in, or one that is built but
				// not yet showing, does not end the wait.
				return latest != null && latest != before && latest.isShowing();
			}
		});
		// Read again after the wait, so a dialog created between the last poll and this line is
		// the one returned.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Fragment shownTab() {
		// The tab buttons swap fragments in this container, so this is whichever tab is current.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fL_show);
	}

	/** The device pays on the server; a tap on the video tab then opens F4 and its columns load. */
	private void openPaidVideoTab() throws Exception {
		// Paid is set on the server before the tap, so F4 opens because the tap's check asks the
		// server.
		server.getStore().setPaid(C.token, true);
		activity.findViewById(R.id.iV_menu_4).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances 200 ms so the fragment change posted by the check's reply is
				// carried out.
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				return shownTab() instanceof F4;
			}
		});
		f4 = (F4) shownTab();
		f4List = (ListView) f4.getView().findViewById(R.id.lV_list);
		// Four rows: the carousel and one row for each of the three columns, as the first test
		// asserts.
		waitForRows(f4List, 4);
		// F4 also stores the live component's version and URL
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Later tests read or remove live_component_url, so they must start with it
				// already stored.
				return activity.getSharedPreferences("live_component_xml", Context.MODE_PRIVATE).contains("live_component_url");
			}
		});
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly. A list that jumps past the target keeps the wait
				// polling until waitFor gives up.
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	/** Taps a view of row i of F4's list and returns the Intent it started. */
	private Intent tapInF4Row(int i, int viewId) {
		// Building the row from the adapter with no convertView means the ListView needs no layout
		// pass. The click handlers the adapter sets on the row are the ones exercised.
		f4List.getAdapter().getView(i, null, f4List).findViewById(viewId).performClick();
		// getNextStartedActivity removes the Intent from Robolectric's queue, so each tap's Intent
		// is read once. It returns null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Scrolls a paged list to its last row and lets it stop there. */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		// Reports the first visible row as 0 and the visible count as the total, so the last row
		// is on screen. For 10 rows the call is onScroll(list, 0, 10, 10). The idle state that
		// follows is the stop that triggers the next page.
		listener.onScroll(list, 0, count, count);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void videoTabOpensOnlyBehindTheSubscription() throws Exception {
		startApp();
		activity.findViewById(R.id.iV_menu_4).performClick();
		AlertDialog dialog = waitForDialog(null);
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(SUBSCRIBE));
		// 500 ms of looper time, so an F4 swapped in after the dialog would be seen here.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(shownTab() instanceof F4);
		dialog.dismiss();

		// The same activity stays in use, so this tap reruns the check and this time finds the
		// device paid.
		openPaidVideoTab();
		// row 0 the carousel, then one row per column: title, "more" and up to three thumbnails
		String carousel = row(f4List, 0);
		// The carousel's order is not asserted, so each title is only checked as present.
		assertTrue(carousel, carousel.contains("四川省今日天气预报|") && carousel.contains("天府广场实景|") && carousel.contains("金顶实景|"));
		assertEquals("天气预报|更多 >|四川省今日天气预报|成都市周末天气|川西高原降雪预报||", row(f4List, 1));
		assertEquals("景区实景|更多 >|天府广场实景|天府广场回放|金顶实景||", row(f4List, 2));
		// This column has two videos, so it ends with one more empty slot than the rows above.
		assertEquals("雷达云图|更多 >|四川雷达回波动画|卫星云图动画|||", row(f4List, 3));
	}

	@Test
	public void moreOpensTheStationsOrTheVideosOfAColumnPaged() throws Exception {
		startApp();
		openPaidVideoTab();

		// 景区实景 (type 2): its stations, a tap opens that station's videos
		Intent stations = tapInF4Row(2, R.id.tV_more);
		assertEquals(SjspVideoList1A.class.getName(), stations.getComponent().getClassName());
		SjspVideoList1A list1 = start(SjspVideoList1A.class, stations);
		ListView stationList = (ListView) list1.findViewById(R.id.lV_list);
		waitForRows(stationList, 4);
		assertEquals("景区实景", ((TextView) list1.findViewById(R.id.tV_title)).getText().toString());
		assertEquals("成都天府广场|在线:1/2|", row(stationList, 0));
		assertEquals("九寨沟诺日朗|在线:0/1|", row(stationList, 2));
		// Clicks position 0 with no row view, so the listener works from the position alone.
		stationList.performItemClick(null, 0, 0);
		Intent station = shadowOf(list1).getNextStartedActivity();
		// The station id travels as an extra to the screen that lists that station's videos.
		assertEquals("56001", station.getStringExtra("station"));
		SjspVideoList2A list2 = start(SjspVideoList2A.class, station);
		ListView videos = (ListView) list2.findViewById(R.id.lV_list);
		waitForRows(videos, 2);
		assertEquals("天府广场实景|在线|", row(videos, 0));
		assertEquals("发布时间：2024年05月31日 12:00|", row(videos, 1));

		// 天气预报 (type 1): its 12 videos, 10 a page; the end of the list loads the next page
		Intent column = tapInF4Row(1, R.id.tV_more);
		assertEquals(SjspVideoList2A.class.getName(), column.getComponent().getClassName());
		ListView columnVideos = (ListView) start(SjspVideoList2A.class, column).findViewById(R.id.lV_list);
		// The first page holds 10 of the column's 12 videos.
		waitForRows(columnVideos, 10);
		assertEquals("成都市周末天气|在线|", row(columnVideos, 1));
		scrollToEnd(columnVideos);
		// a second stop at the end while page 2 loads asks for it once only
		scrollToEnd(columnVideos);
		waitForRows(columnVideos, 12);
		// The sleep and idle give a duplicate page-2 reply time to arrive. The count must stay 12
		// (10 + 2), not 14.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(12, columnVideos.getAdapter().getCount());
		assertEquals("发布时间：2024年05月21日 18:00|", row(columnVideos, 11));
		// The list already holds every video, so reaching the end only shows the toast.
		scrollToEnd(columnVideos);
		assertEquals("已没有更多内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchPagesThroughTheVideosWhoseTitleMatches() throws Exception {
		startApp();
		openPaidVideoTab();
		f4.getView().findViewById(R.id.tV_search).performClick();
		SjspVideoSrarchA search = start(SjspVideoSrarchA.class, shadowOf(activity).getNextStartedActivity());
		EditText input = (EditText) search.findViewById(R.id.eT_search);
		// The padding is removed before the search runs, both in the field and in the request's
		// title.
		input.setText(" 天气 ");
		search.findViewById(R.id.iV_search).performClick();
		assertEquals("天气", input.getText().toString());
		ListView results = (ListView) search.findViewById(R.id.lV_list);
		waitForRows(results, 10);
		assertEquals("天气", server.getStore().getLastRequest("/voide/titleQuery").get("title"));
		assertEquals("成都市周末天气|在线|", row(results, 1));
		scrollToEnd(results);
		// Page 2 holds the single remaining match, giving 10 + 1 = 11 rows, and the request's
		// pageNum is 2.
		waitForRows(results, 11);
		assertEquals("2", server.getStore().getLastRequest("/voide/titleQuery").get("pageNum"));
		// a search that finds nothing says so, and the list stays
		input.setText("台风");
		search.findViewById(R.id.iV_search).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "未搜索到任何内容".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A search with no match leaves the earlier 11 rows in place.
		assertEquals(11, results.getAdapter().getCount());
	}

	@Test
	public void aVideoOpensByItsType() throws Exception {
		startApp();
		openPaidVideoTab();

		// mp4: the video page
		Intent mp4 = tapInF4Row(1, R.id.iV_item_0);
		// An mp4 goes to whichever app handles video, as a view Intent on the file URL.
		assertEquals(Intent.ACTION_VIEW, mp4.getAction());
		assertEquals("video/*", mp4.getType());
		assertEquals(server.baseUrl() + "/files/clip.mp4", mp4.getDataString());

		// an image sequence: downloaded, then played and paused, the seek bar following
		SjspPicA pics = start(SjspPicA.class, tapInF4Row(3, R.id.iV_item_0));
		final ImageView picture = (ImageView) pics.findViewById(R.id.iV_pic);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.getDrawable() != null;
			}
		});
		// The frames are saved under the module folder at index 4 before the first frame is drawn.
		assertTrue(new File(C.pathItem[4] + "/pic/rain_1.png").isFile());
		SeekBar seek = (SeekBar) pics.findViewById(R.id.sB_control);
		// The first tap plays. After 2000 ms the bar is at 50. The second tap pauses, and 3000 ms
		// later the bar has not moved.
		pics.findViewById(R.id.iV_control).performClick();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(50, seek.getProgress());
		pics.findViewById(R.id.iV_control).performClick();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(50, seek.getProgress());

		// a live camera without the component: its download screen, the download, then the installer
		Intent download = tapInF4Row(2, R.id.iV_item_0);
		assertEquals(SjspDownloadLiveComponentA.class.getName(), download.getComponent().getClassName());
		// The default passed is true, so this passes only if the extra is present and false.
		assertFalse(download.getBooleanExtra("isUpdate", true));
		final SjspDownloadLiveComponentA downloader = start(SjspDownloadLiveComponentA.class, download);
		assertTrue(((TextView) downloader.findViewById(R.id.tV_show_info)).getText().toString().contains("版本:v1.0"));
		downloader.findViewById(R.id.tV_do).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The downloader finishes itself once the file is saved and the installer Intent
				// has been started.
				return downloader.isFinishing();
			}
		});
		Intent install = shadowOf(downloader).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// with the component installed and recent enough, the stream goes to the live app
		PackageInfo live = new PackageInfo();
		live.packageName = LIVE_APP;
		// Version 1002 counts as recent enough. 999 in the next test does not.
		live.versionCode = 1002;
		shadowOf(activity.getPackageManager()).installPackage(live);
		Intent watch = tapInF4Row(2, R.id.iV_item_0);
		assertEquals(LIVE_APP + ".sjsp.SjspLiveA", watch.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/files/clip.mp4", watch.getStringExtra("live_url"));
		assertEquals("天府广场实景", watch.getStringExtra("live_station_name"));
		assertEquals("HK", watch.getStringExtra("file_type"));
		assertEquals(server.baseUrl() + "/cityweather/queryWeather?token=" + C.token + "&station=56001",
				watch.getStringExtra("live_station_info_url"));
		// The tap stores the installed version it checked.
		assertEquals(1002, activity.getSharedPreferences("live_component_xml", Context.MODE_PRIVATE).getInt("live_component_version", 0));
	}

	@Test
	public void anOldComponentIsUpdatedAndTheDownloadFallsBackToTheServerPath() throws Exception {
		startApp();
		openPaidVideoTab();
		PackageInfo old = new PackageInfo();
		old.packageName = LIVE_APP;
		old.versionCode = 999;
		shadowOf(activity.getPackageManager()).installPackage(old);
		Intent update = tapInF4Row(2, R.id.iV_item_0);
		assertEquals(SjspDownloadLiveComponentA.class.getName(), update.getComponent().getClassName());
		// The default passed is false, so the extra must be present and true.
		assertTrue(update.getBooleanExtra("isUpdate", false));

		// no stored component URL: the app's own path on the server
		activity.getSharedPreferences("live_component_xml", Context.MODE_PRIVATE).edit().remove("live_component_url").commit();
		final SjspDownloadLiveComponentA downloader = start(SjspDownloadLiveComponentA.class, update);
		assertTrue(((TextView) downloader.findViewById(R.id.tV_show_info)).getText().toString().contains("已经升级"));
		downloader.findViewById(R.id.tV_do).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return downloader.isFinishing();
			}
		});
		Intent install = shadowOf(downloader).getNextStartedActivity();
		assertNotNull(install);
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void gatedRepliesShowTheDialogAndKeepTheirDataHidden() throws Exception {
		startApp();
		// the check itself fails: a toast, and the tab stays closed
		String url = System.getProperty("welnorex.http.url");
		// Port 1 on the loopback address refuses connections, so the check fails and shows the
		// network-error toast. The finally block restores the URL so openPaidVideoTab can reach
		// the server again.
		System.setProperty("welnorex.http.url", "http://127.0.0.1:1/scqjqx");
		try {
			activity.findViewById(R.id.iV_menu_4).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "网络连接错误".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			System.setProperty("welnorex.http.url", url);
		}
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(shownTab() instanceof F4);

		// paid, then the subscription lapses: F4's refresh shows the dialog and keeps what it showed
		openPaidVideoTab();
		server.getStore().setPaid(C.token, false);
		// Saved so the wait ignores any earlier dialog and returns only the one this refresh
		// shows.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		f4.onRefresh();
		AlertDialog lapsed = waitForDialog(before);
		assertTrue(shadowOf(lapsed).getMessage().toString().startsWith(SUBSCRIBE));
		// The four rows drawn before the lapse are kept.
		assertEquals(4, f4List.getAdapter().getCount());
		// The lapse is written into the stored device authorisation, not only shown in the dialog.
		assertEquals("003", CU_T.getInstance().findDeviceAuth(activity).customized);
		lapsed.dismiss();

		// a column's videos: the dialog and no rows
		SjspVideoList2A list2 = start(SjspVideoList2A.class, tapInF4Row(1, R.id.tV_more));
		// Waits for a dialog newer than the dismissed one. The column's list then stays empty.
		waitForDialog(lapsed);
		assertEquals(0, ((ListView) list2.findViewById(R.id.lV_list)).getAdapter().getCount());
	}
}
