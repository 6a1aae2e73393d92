/*
 * Robolectric tests for MainActivity's first tab (F1) and the screens it starts: the spot list
 * with its carousel, paging, offline cache and refresh; the search screen; a spot's page with its
 * menu sections and road-weather map; and the photo wall with paging, city pop-up, camera upload,
 * photo page and download. Each test builds a fresh MainActivity through openTravelTab.
 * Robolectric only records started activities, so next reads the recorded intent and start checks
 * its class and builds the target from it. Checks read adapter counts, views and toasts, plus the
 * stub server's recorded requests, uploads and per-photo counters. Offline cases point the base
 * URL property at an unreachable local port and restore it in finally.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._1_lyqx.F1;
import com.welnorex.weather.scqjqx._1_lyqx.LYQXSearchA;
import com.welnorex.weather.scqjqx._1_lyqx.Lyqx1A;
import com.welnorex.weather.scqjqx._1_lyqx.LyqxItemMenuFA;
import com.welnorex.weather.scqjqx._1_lyqx.MtWaterfallA;
import com.welnorex.weather.scqjqx._1_lyqx.MtWaterfallItemA;
import com.welnorex.weather.scqjqx._1_lyqx.MtWaterfallItemPicA;
import com.welnorex.weather.scqjqx._2_jtqx.MapItemDetailA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx._main.ShowWebA;
import com.welnorex.weather.scqjqx.bean._1_LyqxDataBean;
import com.welnorex.weather.scqjqx.bean._2_JtqxDatasBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.custom.ScrollTempLine0;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubStore;
import welnorex.api.views.pinterestlikeadapterview._PLA_AbsListView;

/** Issue 10: the travel tab F1 and the screens it opens, from MainActivity's tab 1. */
public class TravelTabTest extends AppTestBase {

	/**
	 * Set by openTravelTab; next(main) reads intents started from it, so it must be the most
	 * recently built activity.
	 */
	private MainActivity main;

	/** Rows of a page the server sends. */
	private static final int PAGE = 10;

	@Test
	public void spotListCarouselPagingOfflineCacheAndRefresh() throws Exception {
		final F1 f1 = openTravelTab();
		final ListView list = spotList(f1);
		waitFor(count(list, PAGE + 1));
		// Runs posted main-thread work so rows and the carousel are laid out before they are read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// a row: name, stars by level, the spot's current weather from the reply
		_1_LyqxDataBean spot = (_1_LyqxDataBean) list.getAdapter().getItem(4);
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("青城山", text(row, R.id.tV_name));
		assertEquals(4, litStars(row));
		assertEquals("现在：" + spot.zdsk.temperature, text(row, R.id.tV_temp));
		assertEquals("上一小时降水量：" + spot.zdsk.rain, text(row, R.id.tV_rain));
		assertTrue(spot.zdsk.content.length() > 0);
		assertEquals(spot.zdsk.content, text(row, R.id.tV_weather));
		// the carousel turns at the server's rollTime (4 s)
		final ViewPager pager = find(list.getChildAt(0), ViewPager.class);
		assertEquals(3 + 2, pager.getAdapter().getCount());
		// Two consecutive turns are timed; nextTurn steps the clock in 100 ms, hence the 100 ms
		// tolerance around 4000.
		long first = nextTurn(pager), second = nextTurn(pager);
		assertEquals(4000, second - first, 100);
		// the end of the list loads the second page
		scrollToEnd(list);
		// The second page adds 6 rows: 16 + 1 = 17 in all.
		waitFor(count(list, 16 + 1));
		// without the server the cached first page is shown
		String url = System.getProperty("welnorex.http.url");
		// Port 1 on the local host is not served, so every request fails.
		System.setProperty("welnorex.http.url", "http://127.0.0.1:1/scqjqx");
		try {
			final ListView offline = spotList(openTravelTab());
			// The new activity shows the cached first page at once, before its failed request
			// ends.
			assertEquals(PAGE + 1, offline.getAdapter().getCount());
			final SwipeRefreshLayout swipe = (SwipeRefreshLayout) currentF1().getView().findViewById(R.id.swipe_container);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !swipe.isRefreshing();
				}
			});
			// Checked again after the refresh spinner stops, so the failure leaves the cached rows
			// in place.
			assertEquals(PAGE + 1, offline.getAdapter().getCount());
		} finally {
			System.setProperty("welnorex.http.url", url);
		}
		// pull to refresh: page 1 again
		f1.onRefresh();
		waitFor(count(list, PAGE + 1));
	}

	@Test
	public void searchPagesAndSaysWhenNothingIsFound() throws Exception {
		F1 f1 = openTravelTab();
		f1.getView().findViewById(R.id.tV_search).performClick();
		LYQXSearchA search = start(LYQXSearchA.class, next(main));
		final ListView list = (ListView) search.findViewById(R.id.lV_list);
		EditText text = (EditText) search.findViewById(R.id.eT_search);
		// Spaces around the text must be trimmed in the field itself, as the next check reads it
		// back.
		text.setText(" 山 ");
		search.findViewById(R.id.iV_search).performClick();
		assertEquals("山", text.getText().toString());
		waitFor(count(list, PAGE));
		scrollToEnd(list);
		// The first search page has 10 matches and the end scroll adds one more, 11 in all, each
		// containing 山.
		waitFor(count(list, 11));
		for (int i = 0; i < 11; i++) {
			assertTrue(((_1_LyqxDataBean) list.getAdapter().getItem(i)).name.contains("山"));
		}
		// Cleared so the wait cannot be met by an earlier toast.
		ShadowToast.reset();
		scrollToEnd(list);
		waitFor(toast("已没有更多内容"));
		// no match, and empty text: said so, the list stays
		for (String typed : new String[] { "沙漠", "  " }) {
			ShadowToast.reset();
			text.setText(typed);
			search.findViewById(R.id.iV_search).performClick();
			waitFor(toast("未搜索到任何内容"));
			assertEquals(11, list.getAdapter().getCount());
		}
		list.performItemClick(null, 0, 0);
		Intent spot = next(search);
		assertEquals(LyqxItemMenuFA.class.getName(), spot.getComponent().getClassName());
		// The tapped row's bean travels to LyqxItemMenuFA as the "data" extra.
		assertEquals(((_1_LyqxDataBean) list.getAdapter().getItem(0)).name, ((_1_LyqxDataBean) spot.getSerializableExtra("data")).name);
	}

	@Test
	public void spotPageShowsIntroTrendRouteWeatherNearbyAndVideo() throws Exception {
		ListView spots = spotList(openTravelTab());
		waitFor(count(spots, PAGE + 1));
		// Row 1 is 峨眉山, which has a web page, a video and nearby places.
		spots.performItemClick(null, 1, 1);
		final LyqxItemMenuFA page = start(LyqxItemMenuFA.class, next(main));
		_1_LyqxDataBean spot = (_1_LyqxDataBean) page.getIntent().getSerializableExtra("data");
		assertEquals("峨眉山", text(page.getWindow().getDecorView(), R.id.tV_title));
		assertEquals("现在温度：" + spot.zdsk.temperature + "  " + spot.zdsk.three_status, text(page.getWindow().getDecorView(), R.id.tV_weather));
		// The big picture loads asynchronously.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) page.findViewById(R.id.iV_big_pic)).getDrawable() != null;
			}
		});
		// 0: the introduction is a web page
		WebView web = find(page.findViewById(R.id.fL_show), WebView.class);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(spot.visit_url, shadowOf(web).getLastLoadedUrl());
		// 1: the 7-day trend
		ViewGroup menu = (ViewGroup) ((ViewGroup) page.findViewById(R.id.mY_img_menu)).getChildAt(0);
		menu.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(find(page.findViewById(R.id.fL_show), ScrollTempLine0.class));
		// 3: what is near; a page and a video
		menu.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		ListView near = find(page.findViewById(R.id.fL_show), ListView.class);
		assertEquals(2, near.getAdapter().getCount());
		assertEquals("距峨眉山约30公里", text(near.getChildAt(0), R.id.tV_content));
		near.performItemClick(near.getChildAt(0), 0, 0);
		assertEquals(ShowWebA.class.getName(), next(page).getComponent().getClassName());
		near.performItemClick(near.getChildAt(1), 1, 1);
		Intent video = next(page);
		assertEquals("video/*", video.getType());
		// the play button plays the spot's video
		page.findViewById(R.id.iV_play).performClick();
		video = next(page);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The play button views the spot's voide address directly.
		assertEquals(spot.voide, video.getData().toString());
		// 2: weather along the road from here to the spot
		menu.getChildAt(2).performClick();
		Lyqx1A road = start(Lyqx1A.class, next(page));
		assertEquals("峨眉山(沿途天气)", text(road.getWindow().getDecorView(), R.id.tV_title));
		final BaiduMap map = ((MapView) road.findViewById(R.id.mV_gis)).getMap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least start, one city on the way and the spot.
				return map.getMarkers().size() >= 3;
			}
		});
		List<Marker> markers = map.getMarkers();
		StringBuilder codes = new StringBuilder();
		for (Marker marker : markers) {
			_2_JtqxDatasBean city = city(marker);
			assertTrue(city.cityName, city.temp.length() > 0 && city.weather.length() > 0);
			codes.append(city.cityCode).append(";");
		}
		// The codes joined with ";", trailing one included, must equal the station string, so the
		// markers follow the request's order.
		assertEquals(codes.toString(), server.getStore().getLastRequest("/cityweather/quanGuo").get("station"));
		// in order from the phone's place to the spot
		_2_JtqxDatasBean start = city(markers.get(0)), end = city(markers.get(markers.size() - 1));
		// km is a planar distance in degrees, enough to tell which point is nearer; 29.52, 103.33
		// is used as the spot's position, so the first city lies nearer the phone and the last
		// nearer the spot.
		assertTrue(km(start, C.lat, C.lon) < km(start, 29.52, 103.33));
		assertTrue(km(end, 29.52, 103.33) < km(end, C.lat, C.lon));
		// the 24-hour toggle redraws the same cities
		final Marker before = markers.get(0);
		road.findViewById(R.id.tv_24hour).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The toggle replaces the markers with new objects; the wait ends when the first
				// one differs.
				return !map.getMarkers().isEmpty() && map.getMarkers().get(0) != before;
			}
		});
		assertEquals(markers.size(), map.getMarkers().size());
		map.performMarkerClick(map.getMarkers().get(0));
		Intent detail = next(road);
		assertEquals(MapItemDetailA.class.getName(), detail.getComponent().getClassName());
		// A marker's tap passes its city's code to the detail screen.
		assertEquals(start.cityCode, detail.getStringExtra("cityCode"));
	}

	@Test
	public void spotWithoutVideoOrPageShowsTextIntro() throws Exception {
		ListView spots = spotList(openTravelTab());
		waitFor(count(spots, PAGE + 1));
		// Row 6 is 宽窄巷子, which has neither a video nor a web page.
		spots.performItemClick(null, 6, 6);
		LyqxItemMenuFA page = start(LyqxItemMenuFA.class, next(main));
		_1_LyqxDataBean spot = (_1_LyqxDataBean) page.getIntent().getSerializableExtra("data");
		assertEquals("宽窄巷子", spot.name);
		assertEquals(View.GONE, page.findViewById(R.id.iV_play).getVisibility());
		assertEquals(View.GONE, find(page.findViewById(R.id.fL_show), WebView.class).getVisibility());
		assertEquals(spot.content, text(page.findViewById(R.id.fL_show), R.id.tV_content));
	}

	@Test
	public void carouselFollowsTheReplyWhenTheCachedOneHasTheSameLength() throws Exception {
		waitFor(count(spotList(openTravelTab()), PAGE + 1));
		// the cached page named the first featured spot otherwise, in as many characters
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("data_cache_f1_json", 0);
		String reply = sp.getString("data_cache_f1_json", "");
		String name = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("info").get(0).getAsJsonObject().get("name").getAsString();
		// Reversing keeps the name's length, e.g. "ABC" becomes "CBA", so a length-only comparison
		// would count the cached and fresh replies as equal.
		String old = new StringBuilder(name).reverse().toString();
		sp.edit().putString("data_cache_f1_json", reply.replace("\"name\":\"" + name + "\"", "\"name\":\"" + old + "\"")).commit();
		ListView list = spotList(openTravelTab());
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) currentF1().getView().findViewById(R.id.swipe_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		// Lets the carousel rebuild with the fresh reply before its texts are read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		String shown = LifeTabTest.texts(list.getChildAt(0));
		// The carousel must show the server's name, not the altered cached one.
		assertTrue(shown, shown.contains(name + "|") && !shown.contains(old));
	}

	@Test
	public void searchAsksForTheNextPageOnceWhileItLoads() throws Exception {
		openTravelTab().getView().findViewById(R.id.tV_search).performClick();
		LYQXSearchA search = start(LYQXSearchA.class, next(main));
		final ListView list = (ListView) search.findViewById(R.id.lV_list);
		((EditText) search.findViewById(R.id.eT_search)).setText("山");
		search.findViewById(R.id.iV_search).performClick();
		waitFor(count(list, PAGE));
		list.setSelection(PAGE - 1);
		ShadowLooper.idleMainLooper();
		// scrolling stops at the end twice before the next page comes
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > PAGE;
			}
		});
		// Gives a second page request time to arrive; the count must stay at 11, so the second
		// idle event asked for nothing more.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void playWithoutVideoTypeOpensTheVideo() throws Exception {
		ListView spots = spotList(openTravelTab());
		waitFor(count(spots, PAGE + 1));
		_1_LyqxDataBean spot = (_1_LyqxDataBean) spots.getAdapter().getItem(1);
		// Clears the adapter's own bean before passing it on, so the play button sees no video
		// type.
		spot.video_type = null;
		LyqxItemMenuFA page = start(LyqxItemMenuFA.class, new Intent(main, LyqxItemMenuFA.class).putExtra("data", spot));
		page.findViewById(R.id.iV_play).performClick();
		assertEquals(spot.voide, next(page).getData().toString());
	}

	@Test
	public void photoWallWithoutServerKeepsTheCachedPage() throws Exception {
		// A first online visit fills the cache with a page of photos.
		waitFor(count((ViewGroup) openWall().findViewById(R.id.pla_list), PAGE));
		String url = System.getProperty("welnorex.http.url");
		System.setProperty("welnorex.http.url", "http://127.0.0.1:1/scqjqx");
		try {
			MtWaterfallA wall = openWall();
			final SwipeRefreshLayout swipe = (SwipeRefreshLayout) wall.findViewById(R.id.swipe_container);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !swipe.isRefreshing();
				}
			});
			// Offline, the wall still shows the cached PAGE photos once the failed refresh has
			// ended.
			waitFor(count((ViewGroup) wall.findViewById(R.id.pla_list), PAGE));
		} finally {
			System.setProperty("welnorex.http.url", url);
		}
	}

	@Test
	public void photoWallPagesRefreshesAndSwitchesCity() throws Exception {
		final MtWaterfallA wall = openWall();
		final _PLA_AbsListView list = (_PLA_AbsListView) wall.findViewById(R.id.pla_list);
		assertEquals("成都", text(wall.getWindow().getDecorView(), R.id.tV_title));
		waitFor(count(list, PAGE));
		ShadowLooper.idleMainLooper();
		// Different left edges for the first two photos mean they sit in separate columns.
		assertTrue(list.getChildAt(0).getLeft() != list.getChildAt(1).getLeft());
		scrollToEnd(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > PAGE;
			}
		});
		// pull to refresh: page 1 again
		wall.onRefresh();
		waitFor(count(list, PAGE));
		// the title's pop-up picks 乐山
		wall.findViewById(R.id.tV_title).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cities = (ListView) popup.getContentView();
		// The city pop-up lists 22 cities; row 1 is 乐山, which has a single photo.
		assertEquals(22, cities.getAdapter().getCount());
		cities.performItemClick(null, 1, 1);
		assertEquals("乐山", text(wall.getWindow().getDecorView(), R.id.tV_title));
		waitFor(count(list, 1));
		assertEquals("四川省乐山市峨眉山市", text(list.getChildAt(0), R.id.tV_item_0));
		ShadowToast.reset();
		scrollToEnd(list);
		// Scrolling past 乐山's only photo reports that there is no more.
		waitFor(toast("已没有更多内容"));
	}

	@Test
	public void cameraPhotoIsUploadedAndShownOnTheWall() throws Exception {
		// Registers MediaScanner for the media authority so the camera result can be resolved to a
		// file Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		final MtWaterfallA wall = openWall();
		final _PLA_AbsListView list = (_PLA_AbsListView) wall.findViewById(R.id.pla_list);
		waitFor(count(list, PAGE));
		int uploads = server.getStore().getUploads().size();
		// cancelled: the file is dropped, nothing is sent
		File shot = takePhoto(wall, Activity.RESULT_CANCELED);
		// A cancelled camera result deletes the file the app asked for and sends nothing.
		assertFalse(shot.exists());
		// taken
		ShadowToast.reset();
		shot = takePhoto(wall, Activity.RESULT_OK);
		waitFor(toast("您拍摄的美图上传完成！"));
		assertEquals(uploads + 1, server.getStore().getUploads().size());
		StubStore.Upload upload = server.getStore().getUploads().get(uploads);
		assertEquals("/beautyimage/addImageFile", upload.path);
		Bitmap thumb = BitmapFactory.decodeByteArray(upload.bytes, 0, upload.bytes.length);
		// The uploaded picture is half the 1200 by 1800 photo on each side.
		assertEquals(600, thumb.getWidth());
		assertEquals(900, thumb.getHeight());
		// The text upload carries the phone's city id and latitude as JSON under "json".
		JsonObject text = JsonParser.parseString(server.getStore().getLastRequest("/beautyimage/UploadText").get("json")).getAsJsonObject();
		assertEquals(C.locCityId, text.get("cityId").getAsString());
		assertEquals(C.lat + "", text.get("latitude").getAsString());
		assertFalse(shot.exists());
		// Both the photo and its "_min.jpg" copy are deleted after the upload.
		assertFalse(new File(shot.getPath().replace(".jpg", "_min.jpg")).exists());
		// the wall shows it first after a pull
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) wall.findViewById(R.id.swipe_container);
		wall.onRefresh();
		// Checked right after onRefresh, so the refresh started synchronously.
		assertTrue(swipe.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent shown = next(wall);
		// After the refresh the newest photo comes first, carrying the uploaded id and its width.
		assertEquals(upload.fields.get("id"), shown.getStringExtra("id"));
		assertEquals(600, shown.getIntExtra("width", 0));
	}

	@Test
	public void photoPageCountsLikesCommentsDownloadsAndZooms() throws Exception {
		final MtWaterfallA wall = openWall();
		_PLA_AbsListView photos = (_PLA_AbsListView) wall.findViewById(R.id.pla_list);
		wall.findViewById(R.id.tV_title).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		waitFor(count(photos, 1));
		photos.performItemClick(null, 0, 0);
		Intent open = next(wall);
		final String id = open.getStringExtra("id");
		// Counters read before the page opens, to compare against afterwards.
		int views = server.getStore().getPhotoCounts(id).get("browse");
		int likes = server.getStore().getPhotoCounts(id).get("prainse");
		int comments = server.getStore().getPhotoCounts(id).get("comments");
		final MtWaterfallItemA page = start(MtWaterfallItemA.class, open);
		final ListView list = (ListView) page.findViewById(R.id.lV_list);
		// Two fixed rows, the picture and its header, come before the first page of comments.
		waitFor(count(list, 2 + PAGE));
		// Opening the page adds one view to the photo's counter.
		assertEquals(views + 1, (int) server.getStore().getPhotoCounts(id).get("browse"));
		assertEquals("网友登山客", text(page.getWindow().getDecorView(), R.id.tV_title));
		View header = list.getAdapter().getView(1, null, list);
		assertEquals("晴 12℃", text(header, R.id.tV_weather));
		assertEquals("四川省乐山市峨眉山市", text(header, R.id.tV_address));
		// comments are paged
		scrollToEnd(list);
		// Scrolling loads the remaining comments until the list holds all of them after the two
		// fixed rows.
		waitFor(count(list, 2 + comments));
		// like: the server's message, one more like; a second like is refused
		final View picture = list.getAdapter().getView(0, null, list);
		ShadowToast.reset();
		picture.findViewById(R.id.iV_zan).performClick();
		waitFor(toast("点赞成功"));
		assertEquals(String.valueOf(likes + 1), text(list.getAdapter().getView(1, null, list), R.id.tV_zan));
		ShadowToast.reset();
		// A second like is refused with a toast and changes neither the shown count nor the
		// server's counter.
		picture.findViewById(R.id.iV_zan).performClick();
		waitFor(toast("您已经赞过了"));
		assertEquals(String.valueOf(likes + 1), text(list.getAdapter().getView(1, null, list), R.id.tV_zan));
		assertEquals(likes + 1, (int) server.getStore().getPhotoCounts(id).get("prainse"));
		// an empty comment is refused; a comment is posted and the list reloads with it first
		EditText box = (EditText) page.findViewById(R.id.eT_content);
		// Whitespace-only text is refused before anything is sent.
		box.setText("   ");
		page.findViewById(R.id.tV_submit).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		box.setText("雨后云海 ");
		page.findViewById(R.id.tV_submit).performClick();
		waitFor(toast("评论成功"));
		// After posting, the list reloads its first page with the new comment at row 2, trimmed,
		// and the box is cleared.
		waitFor(count(list, 2 + PAGE));
		assertEquals(comments + 1, (int) server.getStore().getPhotoCounts(id).get("comments"));
		assertEquals("雨后云海", text(list.getAdapter().getView(2, null, list), R.id.tV_content));
		assertEquals("", box.getText().toString());
		// download saves the picture
		page.findViewById(R.id.iV_download).performClick();
		waitFor(toast("图片已经下载到" + C.filePath + "中"));
		String image = open.getStringExtra("image");
		// The saved name is "IMG_" plus the image address's last segment; for ".../abc.jpg" it is
		// C.filePath/IMG_abc.jpg.
		File saved = new File(C.filePath, "IMG_" + image.substring(image.lastIndexOf('/') + 1));
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
		// the picture opens zoomable
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		final ImageView big = (ImageView) list.getChildAt(0).findViewById(R.id.iV_big_pic);
		// The wait covers a click listener attached to the big picture after the row is shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return big.hasOnClickListeners();
			}
		});
		big.performClick();
		Intent zoom = next(page);
		assertEquals(MtWaterfallItemPicA.class.getName(), zoom.getComponent().getClassName());
		assertEquals(image, zoom.getStringExtra("bitmap_url"));
		final MtWaterfallItemPicA pic = start(MtWaterfallItemPicA.class, zoom);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) pic.findViewById(R.id.iV_scale_bg)).getDrawable() != null;
			}
		});
	}

	@Test
	public void backDuringPhotoDownloadLeavesNoFile() throws Exception {
		MtWaterfallA wall = openWall();
		_PLA_AbsListView photos = (_PLA_AbsListView) wall.findViewById(R.id.pla_list);
		waitFor(count(photos, PAGE));
		photos.performItemClick(null, 0, 0);
		Intent open = next(wall);
		MtWaterfallItemA page = start(MtWaterfallItemA.class, open);
		String image = open.getStringExtra("image");
		File saved = new File(C.filePath, "IMG_" + image.substring(image.lastIndexOf('/') + 1));
		Dialog before = ShadowDialog.getLatestDialog();
		page.findViewById(R.id.iV_download).performClick();
		// Polls for up to 5 s, in 500 steps of 10 ms, for the download to start writing the file.
		for (int i = 0; i < 500 && !saved.exists(); i++) Thread.sleep(10);
		// the progress dialog opens, and back cancels the download
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) shadowOf(Looper.getMainLooper()).runOneTask();
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Cancelling removes the partly written file.
		assertFalse(saved.exists());
		// A later download still completes and saves the picture.
		page.findViewById(R.id.iV_download).performClick();
		waitFor(toast("图片已经下载到" + C.filePath + "中"));
	}

	// ---- the phone ----

	/**
	 * The phone's media scanner: the system has it index a camera intent's output file (the app targets SDK 19)
	 * and puts the Uri it hands back in the intent; here the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle found = new Bundle();
			found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return found;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the camera button; the camera writes a 1200x1800 photo to the asked file and returns. */
	private static File takePhoto(MtWaterfallA wall, int result) throws Exception {
		wall.findViewById(R.id.iV_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The output file is the one the app named in EXTRA_OUTPUT, and it must sit in
		// C.pathItem[1].
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(C.pathItem[1]), file.getParentFile());
		// The photo is written before the result is delivered, so the app finds a file on OK and
		// on cancel alike.
		Bitmap photo = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3A7FE8);
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result comes with no intent, so the app must rely on the file it named.
		shadowOf(wall).receiveResult(camera.intent, result, null);
		return file;
	}

	// ---- helpers ----

	private F1 openTravelTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iV_menu_1).performClick();
		// Idles so the tab's fragment transaction has run before currentF1 looks the fragment up.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return currentF1();
	}

	private F1 currentF1() {
		return (F1) main.getSupportFragmentManager().findFragmentById(R.id.fL_show);
	}

	private static ListView spotList(F1 f1) {
		return (ListView) f1.getView().findViewById(R.id.lV_list);
	}

	private MtWaterfallA openWall() {
		// The wall button starts MtWaterfallA from the freshly opened main activity.
		openTravelTab().getView().findViewById(R.id.tV_waterfall).performClick();
		return start(MtWaterfallA.class, next(main));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails early when the recorded intent targets another screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private static Callable<Boolean> count(final ViewGroup list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A ListView is counted by its adapter, which includes rows off screen; other
				// groups, such as the photo wall, by their laid-out children.
				return (list instanceof ListView ? ((ListView) list).getAdapter().getCount() : list.getChildCount()) == count;
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int litStars(View row) {
		// The star view's first child holds the star images.
		ViewGroup stars = (ViewGroup) ((ViewGroup) row.findViewById(R.id.mY_star)).getChildAt(0);
		int lit = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			// A star counts as lit when its drawable was created from the lit-star resource.
			if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId()
					== R.drawable.qj_1_star_on) {
				lit++;
			}
		}
		return lit;
	}

	/**
	 * Depth-first, parent before children; returns the first match, or null when none is found.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Moves the clock in 100 ms steps until the pager turns; the clock then. */
	private static long nextTurn(ViewPager pager) {
		int page = pager.getCurrentItem();
		// At most 100 steps, 10 s of clock, before the assertion fails.
		for (int i = 0; i < 100 && pager.getCurrentItem() == page; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(pager.getCurrentItem() != page);
		return SystemClock.uptimeMillis();
	}

	/** Swipes up until the last row is on screen; the last swipe ends there (a list asks for more then). */
	private static void scrollToEnd(View list) {
		// Up to 30 swipes; each drags from 5 px above the bottom edge to 5 px from the top.
		for (int i = 0; i < 30; i++) {
			long t = SystemClock.uptimeMillis();
			int y = list.getHeight() - 5;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, y - 40, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 50, 5, 0));
			// the finger rests before it lifts: no fling
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_MOVE, 50, 5, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 5, 0));
			// time for a list's spring back at its end, which ends the scroll
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			// Stops once the view cannot scroll further down, or a ListView shows its last row.
			if (!list.canScrollVertically(1)
					|| list instanceof ListView && ((ListView) list).getLastVisiblePosition() == ((ListView) list).getCount() - 1) {
				return;
			}
		}
	}

	private static _2_JtqxDatasBean city(Marker marker) {
		// Unlike the waiting helper in TrafficTabTest, this reads the bean at once; callers first
		// wait for the markers.
		return (_2_JtqxDatasBean) marker.getExtraInfo().getSerializable("data");
	}

	private static double km(_2_JtqxDatasBean city, double lat, double lon) {
		// Plain hypotenuse of the degree differences, with no scale applied, so only comparisons
		// between its results mean anything.
		return Math.hypot(city.latitude - lat, city.longitude - lon);
	}
}
