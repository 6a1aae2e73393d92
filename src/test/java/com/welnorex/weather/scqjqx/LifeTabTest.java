/*
 * Tests F3, the life tab, in the running MainActivity against the stub server. startApp waits
 * until the located city is saved with a cached forecast, openLifeTab switches tabs, and pageList
 * waits for a pager page whose list has loaded a given first article. The tests check the index
 * grid built from the cached forecast, the article rows and the screen a tap opens, loading per
 * page and on refresh, a saved page index past the cities, and replies that are not JSON or never
 * come. texts and row flatten views into '|'-joined strings for comparison.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._3_shqx.F3;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx._main.ShowOtherA;
import com.welnorex.weather.scqjqx._main.ShowPdfA;
import com.welnorex.weather.scqjqx._main.ShowWebA;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.sql.Sql;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Issue 12, the life tab F3: life-index grid from the cached forecast and the city's life articles. */
public class LifeTabTest extends AppTestBase {

	/** The texts a view shows, in order, each followed by '|'. */
	static String texts(View v) {
		// Depth first, each parent before its children; views that are not TextViews add nothing
		// of their own.
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Row i of a list as its adapter draws it. */
	static String row(ListView list, int i) {
		// Asks the adapter for a new view with no convertView, so the list's children on screen
		// are not touched.
		return texts(list.getAdapter().getView(i, null, list));
	}

	/** Starts the app and waits until the located city is saved and F0 has cached a forecast for it. */
	private static MainActivity startApp() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ArrayList<String[]> rows = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
				// Column 0 is the city id and column 3 the cached forecast JSON; the first row
				// must be the located city.
				return C.isLoc && rows.size() > 0 && rows.get(0)[0].equals(C.locCityId) && rows.get(0)[3] != null;
			}
		});
		return activity;
	}

	private static Fragment openLifeTab(MainActivity activity) {
		// The fourth menu button shows the life tab in fL_show.
		activity.findViewById(R.id.iV_menu_3).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fL_show);
		assertTrue(shown instanceof F3);
		return shown;
	}

	/** The list of the F3 page whose first article (row 1) has the given title, once it has loaded. */
	private static ListView pageList(final ViewPager pager, final String firstTitle) throws Exception {
		final ListView[] found = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					// Only pages the pager has as children are searched; row 1 is checked because
					// row 0 is the grid header.
					ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.zrc_list);
					if (list.getAdapter().getCount() > 1 && row(list, 1).startsWith(firstTitle)) {
						found[0] = list;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	@Test
	public void lifeTabShowsIndexGridAndArticlesOfEachSavedCity() throws Exception {
		MainActivity activity = startApp();
		// A second saved city gives the pager two pages; its flag n differs from the y or yn of
		// the located row, and field 5 is its province.
		ContentValues leshan = new ContentValues();
		leshan.put(C.TableNameMySaveCitys_field[0], "12109");
		leshan.put(C.TableNameMySaveCitys_field[1], "乐山");
		leshan.put(C.TableNameMySaveCitys_field[2], "n");
		leshan.put(C.TableNameMySaveCitys_field[5], "四川");
		assertTrue(Sql.insertOneData("mySaveCitys", leshan));
		F3 f3 = (F3) openLifeTab(activity);
		ViewPager pager = (ViewPager) f3.getView().findViewById(R.id.vp_shqx);
		assertEquals(2, pager.getAdapter().getCount());

		// page 0, the located city (in 成都): the grid of the five indices and sunrise/sunset, then its own articles before the general ones
		ListView chengdu = pageList(pager, "成都：周末出行天气提示");
		// Five rows: the grid header and four articles.
		assertEquals(5, chengdu.getAdapter().getCount());
		GridView grid = (GridView) chengdu.getAdapter().getView(0, null, chengdu).findViewById(R.id.gv_shzs);
		ListAdapter cells = grid.getAdapter();
		assertEquals(6, cells.getCount());
		assertTrue(texts(cells.getView(0, null, grid)).startsWith("穿衣指数|"));
		assertTrue(texts(cells.getView(4, null, grid)).startsWith("洗车指数|"));
		// The last cell shows times as two-digit hours and minutes.
		assertTrue(texts(cells.getView(5, null, grid)).matches("日出\\d\\d:\\d\\d\\|日落\\d\\d:\\d\\d\\|"));
		assertEquals("|雨季出行注意防范地质灾害|", row(chengdu, 2));
		assertEquals("|四川省天气服务专报|", row(chengdu, 4));

		// a tap opens the article by its type; the header row is not an article
		chengdu.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Row 1 opens a web page at the stub server's page.html.
		chengdu.performItemClick(null, 1, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowWebA.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/files/page.html", web.getStringExtra("url"));
		// Row 2 opens a text screen with the article's content.
		chengdu.performItemClick(null, 2, 0);
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowOtherA.class.getName(), text.getComponent().getClassName());
		assertTrue(text.getStringExtra("content").startsWith("进入雨季"));
		// Row 4 opens the PDF screen.
		chengdu.performItemClick(null, 4, 0);
		assertEquals(ShowPdfA.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// page 1, 乐山, loads when it is first shown
		pager.setCurrentItem(1);
		ListView leshanList = pageList(pager, "雨季出行注意防范地质灾害");
		assertEquals("|峨眉山景区游览气象指南|", row(leshanList, 2));
		// The latest life-article request names 乐山's station.
		Map<String, String> last = server.getStore().getLastRequest("/voide/queryLife");
		assertEquals("12109", last.get("station"));

		// back on page 0 nothing reloads; a pull reloads the page shown
		pager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		// The same map instance means no new request was recorded.
		assertSame(last, server.getStore().getLastRequest("/voide/queryLife"));
		// Called directly, as a pull would; the spinner must be on at once.
		f3.onRefresh();
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((View) chengdu.getParent()).findViewById(R.id.refresh);
		assertTrue(refresh.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !refresh.isRefreshing();
			}
		});
		// The reload asks for the located city, the page shown.
		assertEquals(C.locCityId, server.getStore().getLastRequest("/voide/queryLife").get("station"));
	}

	@Test
	public void gridOfThreeIndicesEndsWithSunriseAndSunset() throws Exception {
		MainActivity activity = startApp();
		// a forecast with three life indices
		JsonObject forecast = JsonParser.parseString(Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys").get(0)[3]).getAsJsonObject();
		JsonArray indices = forecast.getAsJsonArray("lifeindex");
		// Index 4 goes before 3, so the second removal is not shifted; three indices remain.
		indices.remove(4);
		indices.remove(3);
		ContentValues json = new ContentValues();
		json.put(C.TableNameMySaveCitys_field[3], forecast.toString());
		assertTrue(Sql.updataOneData("mySaveCitys", json, C.TableNameMySaveCitys_field[0] + "=?", new String[] { C.locCityId }));
		ListView list = (ListView) openLifeTab(activity).getView().findViewById(R.id.zrc_list);
		GridView grid = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gv_shzs);
		// Three indices plus the sunrise/sunset cell.
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(texts(grid.getAdapter().getView(3, null, grid)).matches("日出\\d\\d:\\d\\d\\|日落\\d\\d:\\d\\d\\|"));
	}

	@Test
	public void savedPageBeyondTheCitiesOpensTheFirst() throws Exception {
		MainActivity activity = startApp();
		// the weather tab was on a city since removed
		C.pageflag = 2;
		try {
			ViewPager pager = (ViewPager) openLifeTab(activity).getView().findViewById(R.id.vp_shqx);
			// Finding page 0's first article shows the first page was opened.
			pageList(pager, "成都：周末出行天气提示");
		} finally {
			C.pageflag = 0;
		}
	}

	@Test
	public void replyThatIsNoJsonStopsTheSpinner() throws Exception {
		MainActivity activity = startApp();
		String url = System.getProperty("welnorex.http.url");
		// The base url becomes an HTML file; with the trailing ?, anything appended to it goes
		// into the query string, so the reply is HTML, not JSON.
		System.setProperty("welnorex.http.url", server.baseUrl() + "/files/page.html?");
		try {
			View page = openLifeTab(activity).getView();
			final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.refresh);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !refresh.isRefreshing();
				}
			});
			// The failure is shown by a toast.
			assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// The property is process-wide, so it is restored even when the test fails.
			System.setProperty("welnorex.http.url", url);
		}
	}

	@Test
	public void lifeTabWithoutServerKeepsTheCachedIndexGrid() throws Exception {
		MainActivity activity = startApp();
		String url = System.getProperty("welnorex.http.url");
		// A port the stub server does not use, so the request gets no reply from it.
		System.setProperty("welnorex.http.url", "http://127.0.0.1:1/scqjqx");
		try {
			F3 f3 = (F3) openLifeTab(activity);
			final ListView list = (ListView) f3.getView().findViewById(R.id.zrc_list);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "网络连接失败".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// Only the header row is left, and its grid still has six cells from the cached
			// forecast.
			assertEquals(1, list.getAdapter().getCount());
			GridView grid = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gv_shzs);
			assertNotNull(grid.getAdapter());
			assertEquals(6, grid.getAdapter().getCount());
		} finally {
			System.setProperty("welnorex.http.url", url);
		}
	}
}
