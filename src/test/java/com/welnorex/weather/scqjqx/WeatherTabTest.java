package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._0_tqqs.CityManager;
import com.welnorex.weather.scqjqx._0_tqqs.F0;
import com.welnorex.weather.scqjqx._0_tqqs.FindCityA;
import com.welnorex.weather.scqjqx._0_tqqs.JiaMiZhanMapItemDetailA;
import com.welnorex.weather.scqjqx._0_tqqs.Map;
import com.welnorex.weather.scqjqx._0_tqqs.SelectCity;
import com.welnorex.weather.scqjqx._0_tqqs.WarnList;
import com.welnorex.weather.scqjqx._2_jtqx.MapItemDetailA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx._main.ShowOtherA;
import com.welnorex.weather.scqjqx._main.ShowPdfA;
import com.welnorex.weather.scqjqx._main.ShowWebA;
import com.welnorex.weather.scqjqx.bean.qj_0_DayLineInfo;
import com.welnorex.weather.scqjqx.bean.qj_0_mapDataBean;
import com.welnorex.weather.scqjqx.bean.qj_0_tqqsBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.custom.ScrollTempLine0;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import welnorex.api.baidu.map.BDMapZoomData;

/** Issue 9: the weather tab F0 and the screens it opens, against the server replacement. */
public class WeatherTabTest extends AppTestBase {
	/**
	 * Set by startWeatherTab and by tests that build their own main screen; the helpers that wait
	 * for F0 read it.
	 */
	private MainActivity main;

	// ---------------------------------------------------------------- jobs

	/** Job 1: page 0 shows the located city's current weather, trend chart and Sichuan blocks. */
	@Test
	public void locatedCityPageShowsTheCurrentWeather() throws Exception {
		F0 f0 = startWeatherTab();
		// the location stand-in's fix (武侯区, 成都) is matched in the bundled database
		assertEquals("12032", C.locCityId);
		// The name is shown without the district's 区 suffix.
		assertEquals("武侯", text(f0.getView(), R.id.tv_cityName));
		View p = page(f0, 0);
		qj_0_tqqsBean b = stored("12032");
		assertEquals("12032", b.cityinfo.id);
		assertEquals(b.zdsk.temperature + "°", text(p, R.id.tv_temp));
		assertEquals(b.zdsk.three_status, text(p, R.id.tv_weather_statu));
		assertEquals(b.zdsk.wind_direction_cn + b.zdsk.wind + "  湿度" + b.zdsk.humidity + "%", text(p, R.id.tv_winddire));
		assertEquals("空气质量: " + b.zdsk.air_aqi, text(p, R.id.tv_air));
		String t = b.time.time;
		// b.time.time is read as yyyyMMddHHmm. Characters 4–5 and 6–7 give "MM/dd", and 8–9 and
		// 10–11 below give "HH:mm".
		assertEquals(t.substring(4, 6) + "/" + t.substring(6, 8) + "   " + b.time.nongli_year, text(p, R.id.tv_time));
		assertEquals(t.substring(8, 10) + ":" + t.substring(10, 12) + "    更新", text(p, R.id.tv_update_time));
		ScrollTempLine0 chart = (ScrollTempLine0) ((LinearLayout) p.findViewById(R.id.llt_qushi)).getChildAt(0);
		// This reads the chart's private field "dataList" by name, so renaming that field breaks
		// the test.
		List<qj_0_DayLineInfo> days = ReflectionHelpers.getField(chart, "dataList");
		assertEquals(7, days.size());
		// the chart writes "周" before the day's character
		assertEquals(1, days.get(2).getWeek().length());
		// a Sichuan city: short forecast, text block, rain images and the map thumbnail
		assertEquals(View.VISIBLE, p.findViewById(R.id.tv_shortyb).getVisibility());
		assertEquals(b.zdsk.title, text(p, R.id.tv_shortyb));
		assertEquals(b.doc.content, text(p, R.id.tv_quanshi));
		assertEquals(3, ((ViewPager) p.findViewById(R.id.vp_rain)).getAdapter().getCount());
		assertEquals(View.VISIBLE, p.findViewById(R.id.iv_map).getVisibility());
		// The background request carries the shown page's city id.
		assertEquals("12032", server.getStore().getLastRequest("/background/image").get("city_id"));
		// the background from /background/image (the server's images are 72x128) replaces the bundled one
		final ImageView bg = (ImageView) f0.getView().findViewById(R.id.iv_bg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				idle(100);
				// The 72x128 size tells the server's image apart from the bundled background.
				return bg.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 72
						&& ((BitmapDrawable) bg.getDrawable()).getBitmap().getHeight() == 128;
			}
		});
	}

	/** A location fix that comes after the tab is shown makes page 0 the newly located city. */
	@Test
	public void lateLocationFixRebuildsPageZero() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the tab opens 180 ms after the main screen: as if no fix had come by then
		C.isLoc = false;
		final F0 f0 = waitForF0();
		// 渝北区, 重庆
		System.setProperty("baidu.location.lat", "29.72");
		System.setProperty("baidu.location.lng", "106.63");
		try {
			C.initBDLocation(main);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					idle(200);
					// On an empty table row(0) gives an array of nulls, so this is false instead
					// of failing with an index error.
					return "10046".equals(row(0)[0]) && stored("10046") != null && text(page(f0, 0), R.id.tv_temp).length() > 0;
				}
			});
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
		assertEquals("渝北", text(f0.getView(), R.id.tv_cityName));
		assertEquals(stored("10046").zdsk.temperature + "°", text(page(f0, 0), R.id.tv_temp));
	}

	/** Job 2: each saved city is a page; its forecast is stored and shown again offline. */
	@Test
	public void savedCitiesArePagesShownAgainOffline() throws Exception {
		saveCity("12109", "乐山", "四川");
		saveCity("10040", "重庆", "重庆");
		F0 f0 = startWeatherTab();
		ViewPager pager = (ViewPager) f0.getView().findViewById(R.id.guidePages);
		// Three pages: the located city and the two saved ones.
		assertEquals(3, pager.getAdapter().getCount());
		showPage(f0, 1);
		assertEquals("乐山", text(f0.getView(), R.id.tv_cityName));
		String temp = text(page(f0, 1), R.id.tv_temp);
		assertEquals(stored("12109").zdsk.temperature + "°", temp);
		showPage(f0, 2);
		assertEquals("重庆", text(f0.getView(), R.id.tv_cityName));
		// not a Sichuan city: no short forecast, text block, rain images or map thumbnail
		View p = page(f0, 2);
		assertEquals(View.GONE, p.findViewById(R.id.tv_shortyb).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.llt_allquanshi).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.llt_alljianshui).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.iv_map).getVisibility());

		// offline, a new main screen shows the stored forecast
		System.setProperty("welnorex.http.url", "http://127.0.0.1:1/scqjqx");
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			final F0 offline = waitForF0();
			showPage(offline, 1);
			assertEquals(temp, text(page(offline, 1), R.id.tv_temp));
		} finally {
			System.setProperty("welnorex.http.url", server.baseUrl());
		}
	}

	/** Job 3: a pull on the page fetches a new forecast, stores and draws it. */
	@Test
	public void pullToRefreshFetchesAndDrawsTheForecast() throws Exception {
		final F0 f0 = startWeatherTab();
		final View p = page(f0, 0);
		// The stored reply and the shown temperature are blanked, so a temperature after the
		// refresh can only come from the new fetch.
		ContentValues none = new ContentValues();
		none.putNull("json");
		Sql.updataOneData("mySaveCitys", none, "id=?", new String[] { C.locCityId });
		((TextView) p.findViewById(R.id.tv_temp)).setText("");
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) p.findViewById(R.id.refresh_root);
		// the page's pull-to-refresh listener is the fragment
		f0.onRefresh();
		// onRefresh sets the spinner synchronously, before any reply.
		assertTrue(refresh.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !refresh.isRefreshing() && text(p, R.id.tv_temp).length() > 0;
			}
		});
		assertEquals(stored(C.locCityId).zdsk.temperature + "°", text(p, R.id.tv_temp));
	}

	/** Job 4: several warnings open WarnList, whose rows open a web page or a text by type. */
	@Test
	public void warningIconOpensTheListAndItsDocuments() throws Exception {
		F0 f0 = startWeatherTab();
		// 武侯 is in 成都, which has two warnings: the icon and a count badge
		LinearLayout warning = (LinearLayout) page(f0, 0).findViewById(R.id.llt_warning);
		// Child 1 is the count badge and child 0 the warning icon.
		assertEquals("2", ((TextView) warning.getChildAt(1)).getText().toString());
		warning.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WarnList.class.getName(), intent.getComponent().getClassName());
		assertEquals("12032", intent.getStringExtra("cityid"));

		final WarnList list = Robolectric.buildActivity(WarnList.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.zrc_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		// This lays out the rows so that getChildAt returns them.
		shadowOf(rows).populateItems();
		assertEquals("成都市气象台发布暴雨蓝色预警", text(rows.getChildAt(0), R.id.tv_title));
		assertEquals("2024年06月01日 07:30", text(rows.getChildAt(0), R.id.tv_content));
		shadowOf(rows).performItemClick(0);
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowWebA.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/files/page.html", web.getStringExtra("url"));
		ShowWebA webPage = Robolectric.buildActivity(ShowWebA.class, web).setup().get();
		assertEquals(server.baseUrl() + "/files/page.html", shadowOf((WebView) webPage.findViewById(R.id.wv_showhtml)).getLastLoadedUrl());

		shadowOf(rows).performItemClick(1);
		Intent other = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowOtherA.class.getName(), other.getComponent().getClassName());
		ShowOtherA textPage = Robolectric.buildActivity(ShowOtherA.class, other).setup().get();
		TextView content = (TextView) textPage.findViewById(R.id.tV_content);
		assertTrue(content.getText().toString().startsWith("受冷空气影响"));
		float size = content.getTextSize();
		ViewGroup zoom = (ViewGroup) textPage.findViewById(R.id.zC_my);
		zoom.getChildAt(1).performClick();
		// Each tap changes the text size by about 1 px. Child 1 enlarges and child 0 shrinks, and
		// the 0.5 tolerance absorbs rounding.
		assertEquals(size + 1, content.getTextSize(), 0.5f);
		zoom.getChildAt(0).performClick();
		assertEquals(size, content.getTextSize(), 0.5f);
	}

	/** Job 4: one warning opens its document directly; a PDF is downloaded and its pages counted; a bad file is deleted. */
	@Test
	public void singleWarningOpensItsPdf() throws Exception {
		saveCity("12109", "乐山", "四川");
		F0 f0 = startWeatherTab();
		showPage(f0, 1);
		LinearLayout warning = (LinearLayout) page(f0, 1).findViewById(R.id.llt_warning);
		// A single warning shows the icon with no count badge.
		assertEquals(1, warning.getChildCount());
		warning.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPdfA.class.getName(), intent.getComponent().getClassName());
		final File pdf = new File(intent.getStringExtra("path"));
		// the weather module's folder, whichever page the warning is on
		assertEquals(C.pathItem[0], pdf.getParent());
		// The file is absent before the screen opens, so its presence later proves the download.
		assertFalse(pdf.exists());
		Robolectric.buildActivity(ShowPdfA.class, intent).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The toast reads page/total, so "1/3" means the file was opened as a three-page
				// PDF.
				return "1/3".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(pdf.exists());

		// a damaged file at the path is deleted with a message
		FileOutputStream out = new FileOutputStream(pdf);
		out.write("not a pdf".getBytes("UTF-8"));
		out.close();
		Robolectric.buildActivity(ShowPdfA.class, intent).setup();
		// No wait is needed here: a bad file is rejected and deleted during setup.
		assertEquals("PDF文件已损坏", ShadowToast.getTextOfLatestToast());
		assertFalse(pdf.exists());
	}

	/** Job 5: the voice button reads the server's text aloud and a second tap stops it. */
	@Test
	public void voiceButtonReadsTheForecastAndStops() throws Exception {
		F0 f0 = startWeatherTab();
		ImageView voice = (ImageView) page(f0, 0).findViewById(R.id.iv_voice);
		String text = stored(C.locCityId).bofang;
		assertTrue(text.length() > 10);
		voice.performClick();
		assertTrue(voice.getDrawable() instanceof AnimationDrawable);
		// the speech stand-in reads 250 ms a character at the default speed
		idle(text.length() * 250L - 500);
		assertTrue(voice.getDrawable() instanceof AnimationDrawable);
		idle(1000);
		assertFalse(voice.getDrawable() instanceof AnimationDrawable);

		voice.performClick();
		idle(500);
		assertTrue(voice.getDrawable() instanceof AnimationDrawable);
		voice.performClick();
		assertFalse(voice.getDrawable() instanceof AnimationDrawable);
	}

	/** Job 6: the map button counts the view and runs the subscription check; unpaid, the dialog shows and the map does not open. */
	@Test
	public void mapButtonIsBehindTheSubscription() throws Exception {
		F0 f0 = startWeatherTab();
		final String token = C.token;
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The counters are read before the click, so the +1 checks hold whatever earlier tests
		// left behind.
		final int browsed = Integer.parseInt(server.getStore().getDevice(token).get("mapBrowse"));
		final int requested = Integer.parseInt(server.getStore().getDevice(token).get("activationRequests"));
		View mapButton = page(f0, 0).findViewById(R.id.iv_map);
		mapButton.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(browsed + 1).equals(server.getStore().getDevice(token).get("mapBrowse"))
						&& ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		// While unpaid, the map screen is never started.
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("每月仅需2元"));
		// 定制 sends the subscription SMS; 激活 sends the activation SMS and request
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("10600000000", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("tqyb[请点击发送此短信完成定制]" + C.device_code, sms.getLastSentTextMessageParams().getText());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		assertEquals("[移动气象通]2" + C.device_code, sms.getLastSentTextMessageParams().getText());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(requested + 1).equals(server.getStore().getDevice(token).get("activationRequests"));
			}
		});
		// Sending the activation request alone does not mark the device paid.
		assertFalse(server.getStore().isPaid(token));

		// once the server has the device paid, the same button opens the map
		server.getStore().setPaid(token, true);
		mapButton.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The check's reply reaches the main thread only while the looper runs.
				ShadowLooper.idleMainLooper();
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null;
			}
		});
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Map.class.getName(), intent.getComponent().getClassName());
		assertEquals("12032", intent.getStringExtra("cityId"));
		assertEquals(C.lat, intent.getDoubleExtra("latitude", 0), 1e-9);
	}

	/** A stored paid state opens the map at once; once the server has the device unpaid, its layers show the dialog instead of data. */
	@Test
	public void lapsedSubscriptionHidesTheMapData() throws Exception {
		F0 f0 = startWeatherTab();
		String token = C.token;
		server.getStore().setPaid(token, true);
		View mapButton = page(f0, 0).findViewById(R.id.iv_map);
		mapButton.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		shadowOf(main).getNextStartedActivity();
		server.getStore().setPaid(token, false);
		mapButton.performClick();
		// There is no idling before this read. A stored paid state starts Map synchronously, even
		// though the server now has the device unpaid.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Map.class.getName(), intent.getComponent().getClassName());
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Map map = Robolectric.buildActivity(Map.class, intent).setup().get();
		// the subscription dialog shows (the loading dialog may show first)
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				CharSequence message = latest == before ? null : shadowOf(latest).getMessage();
				return message != null && message.toString().startsWith("每月仅需2元");
			}
		});
		idle(2000);
		// Two seconds let any marker work finish, so zero markers means the gated reply added
		// none.
		assertEquals(0, ((MapView) map.findViewById(R.id.mv_gis)).getMap().getMarkers().size());
		// the next tap goes through the check again
		assertEquals("003", CU_T.getInstance().findDeviceAuth(map).customized);
	}

	/** Job 6: behind the check, Map shows live stations by zoom level, rain images and forecast stations; markers open their details. */
	@Test
	public void mapShowsItsThreeLayersAndStationDetails() throws Exception {
		startWeatherTab();
		server.getStore().setPaid(C.token, true);
		// Map is started directly with its extras, without passing through the button's check.
		Intent intent = new Intent().putExtra("cityId", "12028").putExtra("latitude", 30.67).putExtra("longitude", 104.06);
		final Map map = Robolectric.buildActivity(Map.class, intent).setup().get();
		final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mv_gis)).getMap();
		// zoom 13: the level-4 stations
		List<Marker> markers = waitForMarkers(baiduMap);
		for (Marker m : markers) {
			assertEquals(4, data(m).level);
		}
		// Zoom 9 swaps the layer for the level-2 stations; only the first marker is checked.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(9f).build()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				List<Marker> now = baiduMap.getMarkers();
				return now.size() > 0 && data(now.get(0)).level == 2;
			}
		});
		baiduMap.performMarkerClick(baiduMap.getMarkers().get(0));
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(JiaMiZhanMapItemDetailA.class.getName(), detail.getComponent().getClassName());
		final JiaMiZhanMapItemDetailA station = Robolectric.buildActivity(JiaMiZhanMapItemDetailA.class, detail).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(station.getWindow().getDecorView(), R.id.tV_item_0).endsWith("°C");
			}
		});
		assertEquals("站点:" + detail.getStringExtra("cityName"), text(station.getWindow().getDecorView(), R.id.tV_city));

		// the rain images, one page for each of the three kinds
		map.findViewById(R.id.llt_2).performClick();
		final ViewPager rain = (ViewPager) map.findViewById(R.id.vp_yuliang);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The update label has the form "HH:mm更新".
				return rain.getAdapter().getCount() == 3 && text(map.getWindow().getDecorView(), R.id.tv_time).matches("\\d\\d:\\d\\d更新");
			}
		});
		assertEquals("上一小时雨量", text(map.getWindow().getDecorView(), R.id.tv_last));

		// the 24-hour forecast stations; a marker opens the city detail
		map.findViewById(R.id.llt_3).performClick();
		markers = waitForMarkers(baiduMap);
		baiduMap.performMarkerClick(markers.get(0));
		Intent city = shadowOf(map).getNextStartedActivity();
		assertEquals(MapItemDetailA.class.getName(), city.getComponent().getClassName());
		// Markers on the forecast layer carry a qj_0_mapDataBean, whose id is passed on as
		// cityCode.
		assertEquals(((qj_0_mapDataBean) data(markers.get(0))).id, city.getStringExtra("cityCode"));
		final MapItemDetailA cityDetail = Robolectric.buildActivity(MapItemDetailA.class, city).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(cityDetail.getWindow().getDecorView(), R.id.tV_item_0).endsWith("°C");
			}
		});
	}

	/** Job 7: CityManager lists the saved cities, refreshes them, deletes one, and a tap goes to its page. */
	@Test
	public void cityManagerRefreshesDeletesAndGoesToACity() throws Exception {
		saveCity("12109", "乐山", "四川");
		saveCity("10040", "重庆", "重庆");
		F0 f0 = startWeatherTab();
		f0.getView().findViewById(R.id.iv_city_add).performClick();
		final Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(CityManager.class.getName(), request.getComponent().getClassName());
		final CityManager manager = Robolectric.buildActivity(CityManager.class, request).setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.city_list);
		// Three rows: the located city first, then the saved ones.
		assertEquals(3, list.getAdapter().getCount());
		manager.findViewById(R.id.iv_refresh).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "更新完毕".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		shadowOf(list).populateItems();
		qj_0_tqqsBean chongqing = stored("10040");
		// Each column shows the day's range as low-high°, for example a low of 18 and a high of 26
		// gives "18-26°". tv_weather uses forecast[0] and the after-tomorrow column uses
		// forecast[2].
		assertEquals(chongqing.forecast.get(0).lowest + "-" + chongqing.forecast.get(0).highest + "°",
				text(list.getChildAt(2), R.id.tv_weather));
		assertEquals(chongqing.forecast.get(2).lowest + "-" + chongqing.forecast.get(2).highest + "°",
				text(list.getChildAt(2), R.id.tv_after_tomorrow_weather));

		// delete 重庆: gone from the list, the database and the server's binding
		manager.findViewById(R.id.edit_city).performClick();
		shadowOf(list).populateItems();
		// The located row cannot be deleted, so its delete icon stays hidden in edit mode.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
		list.getChildAt(2).findViewById(R.id.iv_delete).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertNull(row("10040"));
		final String token = C.token;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server binding is a comma-separated list of ids in row order, with the
				// located city first.
				return server.getStore().getDevice(token).get("cities").equals("12032,12109");
			}
		});

		// a tap on 乐山 goes back to its page
		shadowOf(list).performItemClick(1);
		assertEquals(1111, shadowOf(manager).getResultCode());
		// The result is fed back to the main screen by hand. Code 1111 returns the tapped city so
		// its page becomes current.
		shadowOf(main).receiveResult(request, 1111, shadowOf(manager).getResultIntent());
		f0 = waitForF0();
		final F0 weather = f0;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) weather.getView().findViewById(R.id.guidePages)).getCurrentItem() == 1
						&& text(page(weather, 1), R.id.tv_temp).length() > 0;
			}
		});
		// After the deletion there are two pages: the located city and 乐山.
		assertEquals(2, ((ViewPager) f0.getView().findViewById(R.id.guidePages)).getAdapter().getCount());
		assertEquals("乐山", text(f0.getView(), R.id.tv_cityName));
	}

	/** Job 8: SelectCity adds and removes a hot city, and adds one through the province/city/county picker. */
	@Test
	public void selectCityAddsAndRemovesCities() throws Exception {
		F0 f0 = startWeatherTab();
		final String token = C.token;
		f0.getView().findViewById(R.id.iv_city_add).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		CityManager manager = Robolectric.buildActivity(CityManager.class, request).setup().get();
		manager.findViewById(R.id.add_city).performClick();
		Intent intent = shadowOf(manager).getNextStartedActivity();
		assertEquals(SelectCity.class.getName(), intent.getComponent().getClassName());
		final SelectCity select = Robolectric.buildActivity(SelectCity.class, intent).setup().get();
		final GridView grid = (GridView) select.findViewById(R.id.gv_hotcity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 10;
			}
		});
		shadowOf(grid).populateItems();
		// 乐山 (12109) is the third hot city
		View leshan = grid.getChildAt(2);
		assertEquals("乐山", text(leshan, R.id.tv_cityname));
		// Position 2 is passed as both the position and the id.
		grid.performItemClick(leshan, 2, 2);
		assertEquals(View.VISIBLE, leshan.findViewById(R.id.iv_select).getVisibility());
		// Column 5 is province_name, copied from the hot city's data.
		assertEquals("四川", row("12109")[5]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().getDevice(token).get("cities").contains("12109") && stored("12109") != null;
			}
		});
		// a second tap removes it, here and on the server
		grid.performItemClick(leshan, 2, 2);
		assertNull(row("12109"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.getStore().getDevice(token).get("cities").contains("12109");
			}
		});

		// the picker: 四川 → 乐山 → 峨眉山市
		select.findViewById(R.id.iv_city).performClick();
		PopupWindow popup = latestPopup();
		View content = popup.getContentView();
		pick((ListView) content.findViewById(R.id.listview_menu), "四川");
		pick((ListView) content.findViewById(R.id.listview_menu_middle), "乐山");
		pick((ListView) content.findViewById(R.id.listview_menu_right), "峨眉山市");
		assertEquals("峨眉山市", row("12117")[1]);
		assertEquals("四川", row("12117")[5]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().getDevice(token).get("cities").contains("12117") && stored("12117") != null;
			}
		});

		// back to CityManager and to the weather tab, where the picked city is a Sichuan page
		select.findViewById(R.id.iv_back).performClick();
		shadowOf(manager).receiveResult(intent, shadowOf(select).getResultCode(), null);
		// Two rows: the located city and 峨眉山市, since 乐山 was removed again.
		assertEquals(2, ((ListView) manager.findViewById(R.id.city_list)).getAdapter().getCount());
		manager.findViewById(R.id.iv_back).performClick();
		shadowOf(main).receiveResult(request, shadowOf(manager).getResultCode(), null);
		showPage(f0, 1);
		assertEquals("峨眉山市", text(f0.getView(), R.id.tv_cityName));
		assertEquals(View.VISIBLE, page(f0, 1).findViewById(R.id.iv_map).getVisibility());
	}

	/** Job 9: FindCityA lists matches as one types, and a tap adds, binds and fetches the city. */
	@Test
	public void findCityAddsTheTappedMatch() throws Exception {
		startWeatherTab();
		final String token = C.token;
		SelectCity select = Robolectric.buildActivity(SelectCity.class).setup().get();
		select.findViewById(R.id.llt_search).performClick();
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals(FindCityA.class.getName(), intent.getComponent().getClassName());
		FindCityA find = Robolectric.buildActivity(FindCityA.class, intent).setup().get();
		((EditText) find.findViewById(R.id.editCityView)).setText("chongq");
		ListView list = (ListView) find.findViewById(R.id.cityListView);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("重庆", row("10040")[1]);
		// "n" marks a saved city that is not the located one.
		assertEquals("n", row("10040")[2]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().getDevice(token).get("cities").contains("10040") && stored("10040") != null;
			}
		});
	}

	/** Job 10: a test location replaces the located city and rebuilds the pages. */
	@Test
	public void testLocationReplacesTheLocatedCity() throws Exception {
		final F0 f0 = startWeatherTab();
		f0.getView().findViewById(R.id.iv_setting_1).performClick();
		// iv_setting_1 makes 重庆 the located row, marked "y". The server binding is replaced by
		// that city alone.
		assertEquals("10040", row(0)[0]);
		assertEquals("y", row(0)[2]);
		assertEquals("重庆", text(f0.getView(), R.id.tv_cityName));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page(f0, 0), R.id.tv_temp).length() > 0;
			}
		});
		assertEquals(stored("10040").zdsk.temperature + "°", text(page(f0, 0), R.id.tv_temp));
		assertEquals(View.GONE, page(f0, 0).findViewById(R.id.tv_shortyb).getVisibility());
		assertEquals("10040", server.getStore().getDevice(C.token).get("cities"));
	}

	// ---------------------------------------------------------------- rules

	/** The located row: a saved city that becomes the location is marked yn, and is saved again as n when the location moves on. */
	@Test
	public void locatedRowKeepsASavedCityOnce() throws Exception {
		saveCity("10040", "重庆", "重庆");
		F0 f0 = startWeatherTab();
		f0.getView().findViewById(R.id.iv_setting_1).performClick();
		assertEquals(1, rows().size());
		// "yn" marks a saved city that is also the located one. It is kept as a single row and a
		// single page.
		assertEquals("yn", row(0)[2]);
		assertEquals(1, ((ViewPager) f0.getView().findViewById(R.id.guidePages)).getAdapter().getCount());
		f0.getView().findViewById(R.id.iv_setting_2).performClick();
		assertEquals(2, rows().size());
		// iv_setting_2 moves the location to 12028, and the earlier city comes back as a plain "n"
		// row.
		assertEquals("12028", row(0)[0]);
		assertEquals("y", row(0)[2]);
		assertEquals("n", row("10040")[2]);
		assertEquals(2, ((ViewPager) f0.getView().findViewById(R.id.guidePages)).getAdapter().getCount());
	}

	/** At most 9 cities, and no city twice. */
	@Test
	public void cityListRefusesDuplicatesAndATenthCity() throws Exception {
		// Eight saved cities plus the located one make nine, the upper limit.
		String[] ids = { "12109", "12117", "10040", "10046", "12029", "12049", "12090", "12142" };
		for (String id : ids) {
			saveCity(id, id, "四川");
		}
		FindCityA find = Robolectric.buildActivity(FindCityA.class).setup().get();
		EditText edit = (EditText) find.findViewById(R.id.editCityView);
		ListView list = (ListView) find.findViewById(R.id.cityListView);
		edit.setText("chongq");
		shadowOf(list).performItemClick(0);
		// The duplicate check comes before the limit check. A city already saved gets this toast
		// even when the list is full.
		assertEquals("当前城市已添加", ShadowToast.getTextOfLatestToast());
		assertEquals(9, rows().size());
		edit.setText("nanchong");
		shadowOf(list).performItemClick(0);
		assertEquals("已达城市添加上限", ShadowToast.getTextOfLatestToast());
		assertEquals(9, rows().size());
		// A refusal at the limit also closes FindCityA.
		assertTrue(find.isFinishing());
	}

	/** Issue 23: a page whose background the server lacks (an empty url) asks for it once, not again and again. */
	@Test
	public void missingBackgroundIsAskedForOnce() throws Exception {
		// The server has no background for this id.
		saveCity("99999", "无名", "四川");
		F0 f0 = startWeatherTab();
		((ViewPager) f0.getView().findViewById(R.id.guidePages)).setCurrentItem(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "99999".equals(server.getStore().getLastRequest("/background/image").get("city_id"));
			}
		});
		settle();
		Object last = server.getStore().getLastRequest("/background/image");
		settle();
		// Identity comparison: the same recorded request after another settle means the background
		// was not asked for again.
		assertTrue(last == server.getStore().getLastRequest("/background/image"));
	}

	/** Issue 23: a weather code past the icon table draws the page (with the table's last icon) instead of failing. */
	@Test
	public void unknownWeatherCodeStillDrawsThePage() throws Exception {
		F0 f0 = startWeatherTab();
		JsonObject reply = JsonParser.parseString(row(C.locCityId)[3]).getAsJsonObject();
		// A code past the icon table, set in the stored reply itself.
		reply.getAsJsonObject("zdsk").addProperty("one_code", "99");
		ContentValues values = new ContentValues();
		values.put("json", reply.toString());
		Sql.updataOneData("mySaveCitys", values, "id=?", new String[] { C.locCityId });
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page(f0, 0).findViewById(R.id.refresh_root);
		// offline, the page is drawn from the stored reply
		System.setProperty("welnorex.http.url", "http://127.0.0.1:1/scqjqx");
		try {
			f0.onRefresh();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !refresh.isRefreshing();
				}
			});
		} finally {
			System.setProperty("welnorex.http.url", server.baseUrl());
		}
		// The short forecast drawn from the stored reply shows the page was rendered past the icon
		// lookup.
		assertEquals(reply.getAsJsonObject("zdsk").get("title").getAsString(), text(page(f0, 0), R.id.tv_shortyb));
	}

	/** Issue 23: while no fix has come, each rebuild of the pages does not start one more location poll. */
	@Test
	public void oneLocationPollWhileNotLocated() throws Exception {
		F0 f0 = startWeatherTab();
		C.isLoc = false;
		try {
			for (int i = 0; i < 3; i++) {
				f0.getView().findViewById(R.id.iv_setting_2).performClick();
			}
			int polls = 0;
			// This counts threads running code of an F0 inner class. The break counts each thread
			// once however deep its stack is.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().startsWith(F0.class.getName() + "$")) {
						polls++;
						break;
					}
				}
			}
			assertEquals(1, polls);
		} finally {
			// Restored so later tests see the location as known.
			C.isLoc = true;
		}
	}

	/** Issue 23: a city with no stored forecast, drawn in the row of a deleted city, shows none of its weather. */
	@Test
	public void cityWithoutForecastShowsNoOtherCitysWeather() throws Exception {
		saveCity("12109", "乐山", "四川");
		saveCity("10040", "重庆", "重庆");
		showPage(startWeatherTab(), 1);
		CityManager manager = Robolectric.buildActivity(CityManager.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.city_list);
		manager.findViewById(R.id.edit_city).performClick();
		shadowOf(list).populateItems();
		// 重庆 has never been shown, so it has no stored forecast. After the deletion it is drawn in
		// the row that showed 乐山's weather, and that row must come out empty.
		assertTrue(text(list.getChildAt(1), R.id.tv_weather).length() > 0);
		list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		shadowOf(list).populateItems();
		assertEquals("重庆", text(list.getChildAt(1), R.id.tv_city_name));
		assertEquals("", text(list.getChildAt(1), R.id.tv_weather));
	}

	/** Issue 23: a hot city tapped before the hot-city reply keeps its mark when the reply redraws the grid, and the next tap removes it. */
	@Test
	public void hotCityReplyKeepsTheMarkOfATappedCity() throws Exception {
		hotGrid(Robolectric.buildActivity(SelectCity.class).setup().get());
		// the second time the cached list shows at once, and the reply comes when the looper runs
		final GridView grid = (GridView) Robolectric.buildActivity(SelectCity.class).create().get().findViewById(R.id.gv_hotcity);
		final Object cached = grid.getAdapter().getItem(2);
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A changed item object at position 2 shows the reply has replaced the cached
				// list.
				return grid.getAdapter().getItem(2) != cached;
			}
		});
		shadowOf(grid).populateItems();
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_select).getVisibility());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertNull(row("12109"));
	}

	/** Issue 23: a hot-city reply that is not JSON (an error page), cached on an earlier visit, does not close the screen. */
	@Test
	public void brokenHotCityReplyIsSkipped() throws Exception {
		// commit() writes the broken cache before SelectCity reads it at start.
		RuntimeEnvironment.getApplication().getSharedPreferences("data_cache_selectcity_json", 0).edit()
				.putString("data_cache_selectcity_json", "<html>502 Bad Gateway</html>").commit();
		// This passes only if the screen stays open and the grid still fills with the ten hot
		// cities.
		hotGrid(Robolectric.buildActivity(SelectCity.class).setup().get());
	}

	/** Issue 23: with 9 cities saved, a hot city or a picked city is refused, and the server is not asked to bind it. */
	@Test
	public void refusedCityIsNotBound() throws Exception {
		// Eight saved cities plus the located one reach the nine-city limit.
		for (String id : new String[] { "10040", "10046", "12029", "12049", "12090", "12142", "12171", "12039" }) {
			saveCity(id, id, "四川");
		}
		startWeatherTab();
		SelectCity select = Robolectric.buildActivity(SelectCity.class).setup().get();
		GridView grid = hotGrid(select);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("已达城市添加上限", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.iv_city).performClick();
		View content = latestPopup().getContentView();
		pick((ListView) content.findViewById(R.id.listview_menu), "四川");
		pick((ListView) content.findViewById(R.id.listview_menu_middle), "乐山");
		pick((ListView) content.findViewById(R.id.listview_menu_right), "峨眉山市");
		// A refused picker choice closes SelectCity.
		assertTrue(select.isFinishing());
		// This gives any bind request time to reach the server before the binding is read.
		settle();
		String cities = server.getStore().getDevice(C.token).get("cities");
		assertFalse(cities, cities.contains("12109") || cities.contains("12117"));
	}

	// ---------------------------------------------------------------- helpers
	/** Runs the main looper for about 800 ms while the app's requests answer. */
	private static void settle() throws Exception {
		// Ten rounds of 50 ms looper time and 30 ms real time make about 800 ms. The real sleep
		// lets background requests answer.
		for (int i = 0; i < 10; i++) {
			idle(50);
			Thread.sleep(30);
		}
	}

	/** Waits until SelectCity's grid shows the 10 hot cities and lays them out. */
	private static GridView hotGrid(SelectCity select) throws Exception {
		final GridView grid = (GridView) select.findViewById(R.id.gv_hotcity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 10;
			}
		});
		shadowOf(grid).populateItems();
		return grid;
	}


	/** Starts the app's main screen and waits until page 0 shows the located city's forecast. */
	private F0 startWeatherTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final F0 f0 = waitForF0();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				// the start-up subscription check has answered too
				return C.isLoc && CU_T.getInstance().findDeviceAuth(main).customized.length() > 0 && C.locCityId.equals(row(0)[0])
						&& stored(C.locCityId) != null && text(page(f0, 0), R.id.tv_temp).length() > 0;
			}
		});
		return f0;
	}

	private F0 waitForF0() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fL_show);
				// The fragment must have created its view, or the page lookups would fail.
				return f instanceof F0 && f.getView() != null;
			}
		});
		return (F0) main.getSupportFragmentManager().findFragmentById(R.id.fL_show);
	}

	/** Swipes to a page and waits until it shows its forecast. */
	private static void showPage(final F0 f0, final int i) throws Exception {
		((ViewPager) f0.getView().findViewById(R.id.guidePages)).setCurrentItem(i);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page(f0, i), R.id.tv_temp).length() > 0;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static View page(F0 f0, int i) {
		ArrayList<View> pages = (ArrayList<View>) ReflectionHelpers.getField(f0, "allCitysView");
		// A page not built yet gives null, which text() turns into "".
		return i < pages.size() ? pages.get(i) : null;
	}

	private static String text(View parent, int id) {
		return parent == null ? "" : ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Columns: 0 id, 1 cityName, 2 isLocCity, 3 the stored reply JSON, 5 province_name.
	 */
	private static ArrayList<String[]> rows() {
		return Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
	}

	private static String[] row(int i) {
		ArrayList<String[]> all = rows();
		// Past the end this returns a six-column array of nulls, so callers compare against null
		// instead of failing.
		return i < all.size() ? all.get(i) : new String[6];
	}

	private static String[] row(String id) {
		for (String[] r : rows()) {
			if (id.equals(r[0])) {
				return r;
			}
		}
		return null;
	}

	/** The forecast reply stored for a saved city, or null. */
	private static qj_0_tqqsBean stored(String id) {
		String[] r = row(id);
		// Null when the city has no row or no stored reply yet.
		return r == null || r[3] == null || r[3].length() == 0 ? null : new Gson().fromJson(r[3], qj_0_tqqsBean.class);
	}

	private static void saveCity(String id, String name, String province) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("cityName", name);
		// A plain saved city with no stored reply, so its forecast is fetched the first time it is
		// shown.
		values.put("isLocCity", "n");
		values.put("province_name", province);
		assertTrue(Sql.insertOneData("mySaveCitys", values));
	}

	/** The marker's data; the marker thread sets it just after adding the marker. */
	private static BDMapZoomData data(final Marker marker) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return marker.getExtraInfo() != null;
			}
		});
		return (BDMapZoomData) marker.getExtraInfo().getSerializable("data");
	}

	private static List<Marker> waitForMarkers(final BaiduMap map) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				List<Marker> markers = map.getMarkers();
				for (Marker m : markers) {
					// Markers get their data just after they are added, so the wait lasts until
					// every marker has it.
					if (m.getExtraInfo() == null) {
						return false;
					}
				}
				return markers.size() > 0;
			}
		});
		return map.getMarkers();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the row of a picker column that shows the text. */
	private static void pick(ListView column, String name) {
		shadowOf(column).populateItems();
		for (int i = 0; i < column.getChildCount(); i++) {
			if (text(column.getChildAt(i), R.id.tvName_popmenu).equals(name)) {
				shadowOf(column).performItemClick(i);
				// Idling fills the next column before the next pick.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Only rows that are laid out are searched, so a name further down the column counts as
		// missing.
		throw new AssertionError(name + " not in the picker");
	}
}
