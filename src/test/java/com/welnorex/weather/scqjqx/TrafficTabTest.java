/*
 * Robolectric tests for MainActivity's second tab (F2) against the stub server from AppTestBase,
 * with the phone's position pinned through system properties before each test. Each test calls
 * openTab, which builds a fresh activity, opens the tab and stores the activity, fragment and
 * BaiduMap in fields that every helper reads. Tests then act through views and check the map's
 * markers and overlays, the server's last request on ROUTE, toasts and dialogs. Markers are really
 * drawn (native graphics mode), so shows can compare a marker's bitmap with the item layout
 * rendered with expected text.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._2_jtqx.F2;
import com.welnorex.weather.scqjqx._2_jtqx.JtqxFindCityA;
import com.welnorex.weather.scqjqx._2_jtqx.MapItemDetailA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx.bean._2_JtqxDatasBean;
import com.welnorex.weather.scqjqx.constant.C;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The traffic tab F2 (issue 11): nearby cities' weather, route weather, a city's detail. The phone
 * stands in Leshan. Markers are drawn for real, so their images are compared with the marker
 * layout drawn with the expected text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficTabTest extends AppTestBase {
	/**
	 * The location setup compares C.lat with == against LAT, which works because LAT + "" is
	 * "29.57" and parses back to exactly the same double.
	 */
	private static final double LAT = 29.57, LNG = 103.76; // 乐山 (12109)
	/**
	 * The server path whose last request's "station" field holds the semicolon-separated city
	 * codes; nearby weather, route search and the city detail all request it.
	 */
	private static final String ROUTE = "/cityweather/quanGuo";
	/**
	 * The next three fields are set by openTab, so each test that uses pick, search, zoom, data or
	 * shows must call openTab first.
	 */
	private MainActivity activity;
	private F2 f2;
	private BaiduMap map;

	@Before
	public void phoneInLeshan() throws Exception {
		// Both properties are set before C.initBDLocation runs, and cleared again in phoneBack.
		System.setProperty("baidu.location.lat", LAT + "");
		System.setProperty("baidu.location.lng", LNG + "");
		C.initBDLocation(RuntimeEnvironment.getApplication());
		// Waits until the location is reported with this latitude, so the tab opened later is
		// centred where the assertions expect.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return C.isLoc && C.lat == LAT;
			}
		});
	}

	@After
	public void phoneBack() {
		// Cleared after each test so the pinned position does not carry into other test classes
		// run in the same JVM.
		System.clearProperty("baidu.location.lat");
		System.clearProperty("baidu.location.lng");
	}

	@Test
	public void nearbyWeatherFollowsZoomAndToggle() throws Exception {
		openTab();
		// The map opens centred on the phone, and its first marker is the phone's own city.
		assertEquals(LAT, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(LNG, map.getMapStatus().target.longitude, 1e-9);
		assertEquals("乐山", data(map.getMarkers().get(0)).cityName);
		// The marker count at the starting zoom, against which the zoomed-out and zoomed-in states
		// are measured.
		final int all = map.getMarkers().size();
		// zoomed out below 7 only the level-1 cities stay, zoomed in they all come back
		zoom(6);
		// Markers are replaced asynchronously, so this waits until every marker is level 1; it
		// also needs at least one marker, so an empty map caught mid-redraw does not pass.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<Marker> markers = map.getMarkers();
				for (Marker m : markers) {
					if (data(m).level != 1) return false;
				}
				return markers.size() > 0;
			}
		});
		// Strictly fewer markers proves that some non-level-1 cities were removed, not merely
		// redrawn.
		assertTrue(map.getMarkers().size() < all);
		zoom(11);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return map.getMarkers().size() == all;
			}
		});
		_2_JtqxDatasBean d = data(map.getMarkers().get(0));
		// By default a marker's first line shows the current temperature and its second line the
		// weather.
		assertTrue(shows(map.getMarkers().get(0), "温度:" + d.temp + "℃", d.weather));
		// The 24-hour toggle switches the first line to the forecast range; for min 12 and max 20
		// it reads "温度:12℃-20℃".
		f2.getView().findViewById(R.id.tv_24hour).performClick();
		final String range = "温度:" + d.min_forecastTemp + "℃-" + d.max_forecastTemp + "℃";
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<Marker> markers = map.getMarkers();
				return markers.size() == all && shows(markers.get(0), range, data(markers.get(0)).weather);
			}
		});
	}

	@Test
	public void routeWeatherFromMyPlace() throws Exception {
		openTab();
		// Until the user picks a start, the start label reads "我的位置".
		assertEquals("我的位置", text(f2.getView(), R.id.tV_start));
		// pick returns the chosen row's column 4, which must equal what the end label then shows.
		assertEquals("眉山", pick(R.id.tV_end, "meishan"));
		assertEquals("眉山", text(f2.getView(), R.id.tV_end));
		search();
		// The codes run from the phone's city (12109) to the chosen end; for 眉山 the list ends with
		// 12118.
		String[] codes = server.getStore().getLastRequest(ROUTE).get("station").split(";");
		assertEquals("12109", codes[0]);
		assertEquals("12118", codes[codes.length - 1]);
		List<Marker> markers = map.getMarkers();
		// One marker per station code, in the same order as the request.
		assertEquals(codes.length, markers.size());
		assertEquals("乐山", data(markers.get(0)).cityName);
		assertEquals("眉山", data(markers.get(markers.size() - 1)).cityName);
		// the route line lies under the markers
		assertEquals(markers.size() + 1, map.getOverlays().size());
		// a city of the north reaches its own marker at the end
		assertEquals("广元", pick(R.id.tV_end, "guangyuan"));
		search();
		// The station string ends with a separator, so the destination's code sits just before the
		// trailing ";".
		assertTrue(server.getStore().getLastRequest(ROUTE).get("station").endsWith(";12187;"));
	}

	@Test
	public void markerOpensCityDetailThatRefreshes() throws Exception {
		openTab();
		// The tap starts MapItemDetailA; Robolectric only records the intent, so the test builds
		// the activity from it.
		map.performMarkerClick(map.getMarkers().get(0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapItemDetailA.class.getName(), intent.getComponent().getClassName());
		final MapItemDetailA detail = Robolectric.buildActivity(MapItemDetailA.class, intent).setup().get();
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.swipe_container);
		// The detail screen loads on creation with its refresh spinner showing; the reads below
		// wait for it to stop.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		// The detail asks for the tapped city's code alone, with no separator.
		assertEquals("12109", server.getStore().getLastRequest(ROUTE).get("station"));
		assertEquals("乐山", text(detail.getWindow().getDecorView(), R.id.tV_title));
		// Temperature reads like "-3°C" or "21°C"; sunrise must be a 0x:xx time and sunset a 1x:xx
		// time.
		assertTrue(text(detail.getWindow().getDecorView(), R.id.tV_item_0).matches("-?\\d+°C"));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.tV_sun_start).matches("0\\d:\\d\\d"));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.tV_sun_end).matches("1\\d:\\d\\d"));
		// pull down to refresh
		final Map<String, String> before = server.getStore().getLastRequest(ROUTE);
		// A drag from y 10 down to y 600 within 100 ms, long enough to trigger the pull-to-refresh
		// gesture.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		// Checked right after the UP event, so the gesture alone started the refresh.
		assertTrue(swipe.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compared by reference: the wait ends once the store's last request is a
				// different object and the spinner has stopped.
				return server.getStore().getLastRequest(ROUTE) != before && !swipe.isRefreshing();
			}
		});
	}

	@Test
	public void searchNeedsAnEndAndSamePlaceHasNoRoute() throws Exception {
		openTab();
		// With no end chosen, search only shows a toast and sends nothing.
		f2.getView().findViewById(R.id.iV_search).performClick();
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		// The typed name must match exactly one row, or pick fails its count assertion.
		assertEquals("成都", pick(R.id.tV_start, "成都"));
		assertEquals("成都", pick(R.id.tV_end, "成都"));
		f2.getView().findViewById(R.id.iV_search).performClick();
		// Start and end are the same city, so no route is found; the progress dialog must be
		// closed and no overlay drawn.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "抱歉,未找到相匹配的路线".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(map.getOverlays().isEmpty());
		// with no route the map goes on showing the nearby weather
		zoom(10);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() > 0;
			}
		});
	}

	@Test
	public void backCancelsRunningSearch() throws Exception {
		openTab();
		pick(R.id.tV_end, "meishan");
		final Map<String, String> before = server.getStore().getLastRequest(ROUTE);
		f2.getView().findViewById(R.id.iV_search).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Back on the progress dialog cancels the search; the toast and the closed dialog are
		// checked at once.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("已取消加载", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		// A second of main-looper time gives a late result the chance to draw; none may appear.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(map.getOverlays().isEmpty());
		// The same request object means no route request reached the server.
		assertSame(before, server.getStore().getLastRequest(ROUTE));
		// the next search runs once the cancelled one has let go
		search();
	}

	@Test
	public void nearbyReplyThatIsNoJsonClosesTheDialog() throws Exception {
		// Builds the activity directly instead of using openTab, because openTab would wait for
		// markers that never come.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		String url = System.getProperty("welnorex.http.url");
		// The base URL now points at an HTML page, so the tab's reply cannot be parsed as JSON.
		System.setProperty("welnorex.http.url", server.baseUrl() + "/files/page.html?");
		try {
			activity.findViewById(R.id.iV_menu_2).performClick();
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "数据获取失败".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restored in finally so later tests reach the stub server even when this one fails.
			System.setProperty("welnorex.http.url", url);
		}
	}

	/** MainActivity, tab 2: F2 with the nearby cities' markers. */
	private void openTab() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.iV_menu_2).performClick();
		// Idles so the fragment transaction from the tab click has run before the fragment is
		// looked up.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		f2 = (F2) activity.getSupportFragmentManager().findFragmentById(R.id.fL_show);
		map = ((MapView) f2.getView().findViewById(R.id.mV_gis)).getMap();
		// Waits for the first marker so callers can read map.getMarkers().get(0).
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() > 0;
			}
		});
	}

	/** Taps the start or end label, types into the picker it opens, taps the only row and hands the result back. */
	private String pick(int label, String typed) {
		f2.getView().findViewById(label).performClick();
		// The label starts JtqxFindCityA for a result; the shadow recorded the intent, and the
		// picker is built from it.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		JtqxFindCityA picker = Robolectric.buildActivity(JtqxFindCityA.class, started.intent).setup().get();
		((EditText) picker.findViewById(R.id.eT_find_city)).setText(typed);
		ListView list = (ListView) picker.findViewById(R.id.lV_list);
		// Exactly one row must match the typed text, so tapping row 0 is unambiguous.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// The picker's result code and intent are delivered to the main activity as if the picker
		// had finished.
		shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return ((String[]) list.getAdapter().getItem(0))[4];
	}

	/** Taps search and waits for the route cities' markers. */
	private void search() throws Exception {
		// The wait needs both a new request and as many markers as station codes; split drops
		// trailing empty strings, so "12109;12118;" counts 2.
		final Map<String, String> before = server.getStore().getLastRequest(ROUTE);
		f2.getView().findViewById(R.id.iV_search).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Map<String, String> now = server.getStore().getLastRequest(ROUTE);
				return now != before && map.getMarkers().size() == now.get("station").split(";").length;
			}
		});
	}

	private void zoom(float zoom) {
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
	}

	/** The marker's data; the marker thread sets it just after adding the marker. */
	private static _2_JtqxDatasBean data(final Marker marker) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return marker.getExtraInfo() != null;
			}
		});
		// The marker's bundle holds the city's bean under the key "data".
		return (_2_JtqxDatasBean) marker.getExtraInfo().getSerializable("data");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether the marker's image is the marker layout with these two lines. */
	private boolean shows(Marker marker, String line0, String line1) {
		// Inflated with no parent and rendered through the same factory the markers use, so equal
		// text gives pixel-equal bitmaps.
		View view = LayoutInflater.from(activity).inflate(R.layout.qj_2_map_item, null);
		((TextView) view.findViewById(R.id.tV_map_item_0)).setText(line0);
		((TextView) view.findViewById(R.id.tV_map_item_1)).setText(line1);
		Bitmap expected = BitmapDescriptorFactory.fromView(view).getBitmap();
		// sameAs compares size, configuration and pixels.
		return marker.getIcon().getBitmap().sameAs(expected);
	}
}
