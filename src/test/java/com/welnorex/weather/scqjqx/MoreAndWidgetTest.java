/*
 * Drives the More screen, the update service, the desk widget, the boot broadcast and
 * push-notification clicks under Robolectric, against the test server and the waitFor polling that
 * AppTestBase supplies. Two shadows change how the platform behaves for every test here. One lets
 * an implicit service intent through when the app targets an API below 21. The other sends each
 * provider update to every placed widget and keeps the last RemoteViews in a static field. Most
 * More-screen tests begin with openMore, and widget tests follow placeWidget, then
 * runWidgetService, then polling of the widget's view. Any test that points the app elsewhere
 * through "welnorex.http.url" sets it back to server.baseUrl() in a finally block.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._5_gd.F5_More;
import com.welnorex.weather.scqjqx._5_gd.FeedBackActivity;
import com.welnorex.weather.scqjqx._5_gd.TimeChooseActivity;
import com.welnorex.weather.scqjqx._5_gd.VersionInfoA;
import com.welnorex.weather.scqjqx._5_gd.VersionS;
import com.welnorex.weather.scqjqx._main.LogoA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx._main.ShowWebA;
import com.welnorex.weather.scqjqx.bean.qj_0_tqqsBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.M;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.widget.DeskWidget1;
import com.welnorex.weather.scqjqx.widget.DeskWidgetUpdateService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The More screen (push switches, push time, feedback, share, update), the desk widget, boot and push. */
@Config(shadows = { MoreAndWidgetTest.ShadowContextImplByTarget.class, MoreAndWidgetTest.ShadowAppWidgetManagerByProvider.class })
public class MoreAndWidgetTest extends AppTestBase {

	/**
	 * ContextImpl as Android has it: an implicit service intent is refused only for an app that
	 * targets API 21 or later. The app targets 19 and starts the widget service by its action.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowContextImplByTarget extends ShadowContextImpl {
		/**
		 * The target SDK comes from the running application's ApplicationInfo, so the manifest
		 * value decides. The real check runs only at 21 or above, which lets the action-only
		 * DESK_WEATHER_SERVICE_ACTION intent start the service here.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	/**
	 * AppWidgetManager as Android has it: an update for a provider goes to each of its widgets; a
	 * partial update is applied on top of each widget's views. Keeps the views last sent.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowAppWidgetManagerByProvider extends ShadowAppWidgetManager {
		/**
		 * Static, so one value is shared by every instance and every test, and nothing here clears
		 * it. It holds whichever RemoteViews either update path received last, and sentSize
		 * serializes it. It is null until the first update reaches a widget.
		 */
		static RemoteViews sent;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			sent = views;
			// Resolves the provider to its widget ids and hands the views to the id-based update,
			// so every placed DeskWidget1 gets the full views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			// Partial updates are recorded in sent too, so sentSize can measure what a clock tick
			// carries.
			sent = views;
			for (int id : ids) {
				// Applies the views on top of the view the shadow already keeps for each id,
				// instead of replacing it. Values an earlier full update set, such as the
				// temperature, therefore survive a partial update, and
				// clockTicksDoNotPileUpInTheWidgetUpdates depends on that.
				views.reapply(app(), getViewFor(id));
			}
		}
	}

	/** Removes the desk widget after each test, since its refresh receiver lives in a static field. */
	@After
	public void removeWidget() {
		// Without this, a refresh receiver registered in one test would still react to broadcasts
		// in the next.
		deleteWidget();
	}

	/** The system's explicit broadcasts as the last desk widget goes: APPWIDGET_DELETED, then APPWIDGET_DISABLED. */
	private static void deleteWidget() {
		// DELETED has to come before DISABLED, as it does from the system. Each broadcast reaches
		// a fresh DeskWidget1, so only static state links the two calls.
		deleteOneWidget();
		new DeskWidget1().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app(), DeskWidget1.class));
	}

	/** APPWIDGET_DELETED for widget 1, to a new instance of the provider. */
	private static void deleteOneWidget() {
		// Names only widget id 1. Tests that place two widgets keep the second id and check that
		// it goes on updating.
		new DeskWidget1().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClass(app(), DeskWidget1.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens F5_More the way the app does: the settings button of the weather tab, once its page has loaded. */
	private static F5_More openMore() throws Exception {
		// setup() runs create, start and resume, so the main activity starts its registration and
		// forecast loading straight away.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll runs the main looper for 100 ms, so results posted back from
				// background work reach the views between checks.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				TextView temp = (TextView) main.findViewById(R.id.tv_temp);
				// Ready means the server has issued a token and the weather tab shows a
				// temperature. Before that, the settings button may open a screen that has no
				// data.
				return C.token.length() > 0 && temp != null && temp.getText().length() > 0;
			}
		});
		main.findViewById(R.id.iv_setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(F5_More.class.getName(), intent.getComponent().getClassName());
		// Clears services started during main-screen loading, so a later getNextStartedService
		// sees only what the More screen starts.
		shadowOf(app()).clearStartedServices();
		return Robolectric.buildActivity(F5_More.class, intent).setup().get();
	}

	private static Map<String, String> push() {
		// The push settings the server keeps for this device's token, with keys such as push,
		// daily, start and end.
		return server.getStore().getPushSettings(C.token);
	}

	private static int icon(View root, int id) {
		// Gives the drawable resource the ImageView was last set from, for comparison with
		// R.drawable values.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void waitForPref(final SharedPreferences sp, final String key, final int value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The -1 default means a key that is still absent never matches the 0 or 1 being
				// waited for.
				return sp.getInt(key, -1) == value;
			}
		});
	}

	private static void waitFinished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static Intent waitForActivity() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent from the queue, so the first non-null
				// one is kept here to return.
				started[0] = shadowOf(app()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		// Works on both activity decor views and widget views, because it looks up the id under
		// any root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void pushSwitchesAreConfirmedByTheServer() throws Exception {
		F5_More more = openMore();
		SharedPreferences sw = more.getSharedPreferences("PUSH_SWITCH", 0);
		SharedPreferences today = more.getSharedPreferences("TODAY_PUSH", 0);
		// The first tap turns push off. The wait ends when "temp" becomes 1, and only then are the
		// server's "off", the hidden today row and the switch_off icon checked.
		more.findViewById(R.id.iv_switch).performClick();
		waitForPref(sw, "temp", 1);
		assertEquals("off", push().get("push"));
		assertEquals(View.GONE, more.findViewById(R.id.llt_today_weather).getVisibility());
		assertEquals(R.drawable.qj_5_switch_off, icon(more.getWindow().getDecorView(), R.id.iv_switch));
		// A second tap reverses it: "temp" goes back to 0, the server holds "on" and the today row
		// shows again.
		more.findViewById(R.id.iv_switch).performClick();
		waitForPref(sw, "temp", 0);
		assertEquals("on", push().get("push"));
		assertEquals(View.VISIBLE, more.findViewById(R.id.llt_today_weather).getVisibility());

		// The today row works the same way through TODAY_PUSH "index": 1 means daily is off with
		// the check_off icon, and 0 means it is on.
		more.findViewById(R.id.llt_today_weather).performClick();
		waitForPref(today, "index", 1);
		assertEquals("off", push().get("daily"));
		assertEquals(R.drawable.qj_5_check_off, icon(more.getWindow().getDecorView(), R.id.iv_gou));
		more.findViewById(R.id.llt_today_weather).performClick();
		waitForPref(today, "index", 0);
		assertEquals("on", push().get("daily"));
	}

	@Test
	public void pushTimeIsSentStoredAndShown() throws Exception {
		F5_More more = openMore();
		more.findViewById(R.id.llt_warninfo).performClick();
		// The More screen opens the time chooser with startActivityForResult, and request code 200
		// is what it expects back.
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(200, forResult.requestCode);
		TimeChooseActivity choose = Robolectric.buildActivity(TimeChooseActivity.class, forResult.intent).setup().get();
		TimePicker picker = (TimePicker) choose.findViewById(R.id.tp_pushtime);
		// The picker first edits the start time. Tapping tv_endtime switches it to the end time,
		// so the order of these calls decides which value goes where.
		picker.setCurrentHour(7);
		picker.setCurrentMinute(30);
		choose.findViewById(R.id.tv_endtime).performClick();
		picker.setCurrentHour(22);
		picker.setCurrentMinute(5);
		choose.findViewById(R.id.sureButton).performClick();
		waitFinished(choose);
		assertEquals(200, shadowOf(choose).getResultCode());
		// The server stores times as HHmm with zero padding, so 7:30 becomes "0730" and 22:05
		// becomes "2205".
		assertEquals("0730", push().get("start"));
		assertEquals("2205", push().get("end"));
		// Activities built separately are not linked, so the result is delivered to the More
		// screen by hand, with result code 200 and no data.
		shadowOf(more).receiveResult(forResult.intent, 200, null);
		assertEquals("07:30-22:05", text(more.getWindow().getDecorView(), R.id.tv_pushTime));
		// A newly built More screen shows the same range, so the time was stored on the device and
		// not just written into the open screen's view.
		assertEquals("07:30-22:05", text(Robolectric.buildActivity(F5_More.class).setup().get().getWindow().getDecorView(), R.id.tv_pushTime));
	}

	@Test
	public void feedbackIsSentAndClosesTheScreen() throws Exception {
		F5_More more = openMore();
		more.findViewById(R.id.llt_feedback).performClick();
		// The feedback screen is built from the intent the More screen started, so it gets the
		// same extras.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		type(feedback, R.id.et_feedback, "预报很准");
		type(feedback, R.id.et_phone, "13800138000");
		type(feedback, R.id.et_name, "张三");
		feedback.findViewById(R.id.submit).performClick();
		waitFinished(feedback);
		assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> opinions = server.getStore().getOpinions();
		// Only the newest opinion is checked, since the store can hold entries from earlier tests.
		Map<String, String> last = opinions.get(opinions.size() - 1);
		assertEquals("预报很准", last.get("content"));
		assertEquals("13800138000", last.get("phone"));
		assertEquals("张三", last.get("nickname"));
		assertEquals(C.token, last.get("token"));
	}

	@Test
	public void feedbackRefusesABadPhoneOrEmptyText() throws Exception {
		// Built with no intent, without going through the More screen, because nothing in this
		// test is sent.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		int before = server.getStore().getOpinions().size();
		type(feedback, R.id.et_feedback, "预报很准");
		// A seven-digit number is refused first. The valid number is set before the empty text is
		// tried, so the second toast comes from the empty-text check alone.
		type(feedback, R.id.et_phone, "1380013");
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("手机号码不存在", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_phone, "13800138000");
		type(feedback, R.id.et_feedback, "");
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any posted send or finish 500 ms to run. The screen staying open and the opinion
		// count staying the same show that neither refusal sent anything.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(feedback.isFinishing());
		assertEquals(before, server.getStore().getOpinions().size());
	}

	@Test
	public void shareSendsTheForecastsShareText() throws Exception {
		F5_More more = openMore();
		more.findViewById(R.id.llt_share).performClick();
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(storedForecast().fenxiang, share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(C.locCityName));
	}

	/** The forecast the weather tab cached for its first page, the located city. */
	private static qj_0_tqqsBean storedForecast() {
		// Takes column index 3 of the first saved-city row, which here is the located city the
		// weather tab cached.
		String json = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys").get(0)[3];
		return new Gson().fromJson(json, qj_0_tqqsBean.class);
	}

	@Test
	public void updateDownloadsTheNewerVersionAndStartsTheInstaller() throws Exception {
		// The app reports version "1" (see updateOfTheSameVersionOrARefusedOneDownloadsNothing),
		// so version 2 on the server makes an update available. The finally block sets it back so
		// later tests see no update.
		server.getStore().setAppVersion(2);
		try {
			F5_More more = openMore();
			more.findViewById(R.id.llt_verson_update).performClick();
			Intent start = shadowOf(app()).getNextStartedService();
			assertEquals(VersionS.class.getName(), start.getComponent().getClassName());
			// Services are not run by Robolectric on their own, so VersionS is created and given
			// one start command here.
			Robolectric.buildService(VersionS.class, start).create().startCommand(0, 1);
			Intent info = waitForActivity();
			assertEquals(VersionInfoA.class.getName(), info.getComponent().getClassName());
			VersionInfoA dialog = Robolectric.buildActivity(VersionInfoA.class, info).setup().get();
			assertEquals("发现新版本\r\n修复了已知问题，优化了启动速度\r\n", text(dialog.getWindow().getDecorView(), R.id.tV_show_info));
			// Confirming in the dialog starts the download. The installer intent only appears
			// after the file has been written, which is why the loop waits for it.
			dialog.findViewById(R.id.tV_do).performClick();
			Intent install = waitForActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals(new File(C.filePath, "scqjqx.apk"), apk);
			assertTrue(apk.length() > 0);
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 225 is the one the download progress is posted under. Its last text
			// confirms that the download finished.
			assertEquals("下载完成", shadowOf(shadowOf(nm).getNotification(225)).getContentText());
		} finally {
			server.getStore().setAppVersion(1);
		}
	}

	/** The update check as F5_More starts it. */
	private static Intent fromUser() {
		// Both extras are set as F5_More sets them, so the service behaves as though the user
		// asked for the check.
		return new Intent(app(), VersionS.class).putExtra("isFromUser", true).putExtra("isNeedShowInfo", true);
	}

	@Test
	public void updateOfTheSameVersionOrARefusedOneDownloadsNothing() throws Exception {
		Robolectric.buildService(VersionS.class, fromUser()).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The check sends the app's own version, "1", so the server's version 1 counts as the same
		// version.
		assertEquals("1", server.getStore().getLastRequest("/deviceinfos/isNewVersion").get("version"));
		assertNull(shadowOf(app()).getNextStartedActivity());

		server.getStore().setAppVersion(2);
		VersionS service;
		VersionInfoA dialog;
		try {
			// The service is kept so the test can later check that it stopped itself. The server's
			// version goes back to 1 as soon as the dialog exists, because the check has already
			// been answered.
			service = Robolectric.buildService(VersionS.class, fromUser()).create().startCommand(0, 1).get();
			dialog = Robolectric.buildActivity(VersionInfoA.class, waitForActivity()).setup().get();
		} finally {
			server.getStore().setAppVersion(1);
		}
		dialog.findViewById(R.id.tV_cancel).performClick();
		// Runs whatever the cancel tap posted before the service and file are checked.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Cancelling leaves no apk at the path a confirmed download would use.
		assertFalse(new File(C.filePath, "scqjqx.apk").exists());
	}

	/** Places the desk widget once the phone has its location; returns its id. */
	private static int placeWidget() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The widget service works with the located city, so placing the widget before
				// C.isLoc is set would show no weather.
				return C.isLoc;
			}
		});
		// Robolectric's createWidget inflates the layout and delivers the provider's update. That
		// update queues the DESK_WEATHER_SERVICE_ACTION start that callers read next.
		return widgets().createWidget(DeskWidget1.class, R.layout.qj_widget_desk);
	}

	private static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	/** Runs the service the started intent names, as the system would: resolved through the manifest. */
	private static DeskWidgetUpdateService runWidgetService(Intent start) {
		// Resolving through the package manager shows that the manifest maps the action-only
		// intent to this service, and not just that the test can name the class.
		assertEquals(DeskWidgetUpdateService.class.getName(),
				app().getPackageManager().resolveService(start, 0).serviceInfo.name);
		return Robolectric.buildService(DeskWidgetUpdateService.class, start).create().startCommand(0, 1).get();
	}

	/** The server's forecast for a city, asked directly. */
	private static qj_0_tqqsBean serverForecast(String cityId) throws Exception {
		// Asks the server directly, without the app, so the widget's values are compared with the
		// source data.
		URL url = new URL(server.baseUrl() + "/cityweather/forecast?cityid=" + cityId);
		InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8");
		try {
			return new Gson().fromJson(in, qj_0_tqqsBean.class);
		} finally {
			in.close();
		}
	}

	/** Waits until the widget shows a temperature in place of the layout's "--℃". */
	private static void waitForWeather(final View widget) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// "--℃" is the layout's placeholder, so any other text means a forecast has been
				// applied.
				return !"--℃".equals(text(widget, R.id.tv_temp));
			}
		});
	}

	private static void waitForText(final View root, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(root, id));
			}
		});
	}

	@Test
	public void deskWidgetShowsTheLocatedWeatherAndOpensTheAppAndCalendar() throws Exception {
		// Placing the widget queues the service start, and that start carries only an action, not
		// a component.
		int id = placeWidget();
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals("DESK_WEATHER_SERVICE_ACTION", start.getAction());
		runWidgetService(start);
		View widget = widgets().getViewFor(id);
		waitForWeather(widget);
		// The server's last forecast request shows which city the service asked for, and it must
		// be the located city.
		Map<String, String> asked = server.getStore().getLastRequest("/cityweather/forecast");
		assertEquals(C.locCityId, asked.get("cityid"));
		qj_0_tqqsBean expected = serverForecast(asked.get("cityid"));
		assertEquals(expected.zdsk.temperature + "℃", text(widget, R.id.tv_temp));
		assertEquals(expected.zdsk.three_status, text(widget, R.id.tv_weather_status));
		assertEquals("空气" + expected.zdsk.air_qality, text(widget, R.id.tv_air));
		assertEquals(expected.time.nongli_year, text(widget, R.id.tv_olddate));
		// The icon is found by indexing M.weatherIconId_D_0 with one_code as an integer. For
		// example, code "7" picks element 7.
		assertEquals(M.weatherIconId_D_0[Integer.parseInt(expected.zdsk.one_code)], icon(widget, R.id.iv_weather_status));
		assertEquals(C.locCityName, text(widget, R.id.tv_loc_address));
		// Only the format of the clock and date is checked, because their values depend on the
		// current time.
		assertTrue(text(widget, R.id.tv_time).matches("\\d\\d:\\d\\d"));
		assertTrue(text(widget, R.id.tv_newdate).matches("\\d\\d月\\d\\d日 星期[一二三四五六日]"));

		// Tapping refresh shows a toast and starts the same service again. That only works while
		// the refresh receiver is registered.
		widget.findViewById(R.id.iV_refresh).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("正在更新天气...", ShadowToast.getTextOfLatestToast());
		assertEquals("DESK_WEATHER_SERVICE_ACTION", shadowOf(app()).getNextStartedService().getAction());
		widget.findViewById(R.id.llt_weather_zdsk).performClick();
		assertEquals(LogoA.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.llt_time).performClick();
		// The time area opens the system calendar's launch activity by component name.
		assertEquals("com.android.calendar.LaunchActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deskWidgetShowsTheStoredForecastOffline() throws Exception {
		// Nothing listens on port 1, so every request fails and the widget can only show the
		// stored forecast.
		showsTheStoredForecast("http://127.0.0.1:1/scqjqx");
	}

	@Test
	public void deskWidgetTakesAPageForAFailureAndAnUnknownWeatherCodeAsNoIcon() throws Exception {
		// every path answers with an HTML page
		String page = server.baseUrl() + "/files/page.html?";
		// First checks the stored forecast with every request answered by an HTML page. The saved
		// row then gets a minimal JSON with code 99, which the test treats as unknown.
		int id = showsTheStoredForecast(page);
		ContentValues row = new ContentValues();
		row.put("json", "{\"zdsk\":{\"temperature\":\"9\",\"one_code\":\"99\"}}");
		assertTrue(Sql.updataOneData("mySaveCitys", row, "id=?", new String[] { C.locCityId }));
		System.setProperty("welnorex.http.url", page);
		try {
			// Starts the service with an action-only intent, the way the widget does.
			runWidgetService(new Intent("DESK_WEATHER_SERVICE_ACTION"));
			View widget = widgets().getViewFor(id);
			waitForText(widget, R.id.tv_temp, "9℃");
			// A code with no icon in the table falls back to w_na, and the update still shows the
			// temperature.
			assertEquals(R.drawable.w_na, icon(widget, R.id.iv_weather_status));
		} finally {
			System.setProperty("welnorex.http.url", server.baseUrl());
		}
	}

	/** With the located city's forecast stored, the widget service run against the server at the url shows it; returns the widget's id. */
	private static int showsTheStoredForecast(String url) throws Exception {
		int id = placeWidget();
		ContentValues row = new ContentValues();
		// Saved as the located city, keyed by its id, so the widget service finds it without the
		// network.
		row.put("id", C.locCityId);
		row.put("cityName", C.locCityName);
		row.put("isLocCity", "y");
		row.put("json", "{\"zdsk\":{\"temperature\":\"17\",\"three_status\":\"小雨\",\"air_qality\":\"良\",\"one_code\":\"7\"},"
				+ "\"time\":{\"nongli_year\":\"四月初八\"}}");
		assertTrue(Sql.insertOneData("mySaveCitys", row));
		System.setProperty("welnorex.http.url", url);
		try {
			// Runs the start that placeWidget queued, while the URL still points at the failing
			// server.
			runWidgetService(shadowOf(app()).getNextStartedService());
			View widget = widgets().getViewFor(id);
			// These values come from the inserted row. For example, "air_qality" "良" is shown with
			// the "空气" prefix.
			waitForText(widget, R.id.tv_temp, "17℃");
			assertEquals("小雨", text(widget, R.id.tv_weather_status));
			assertEquals("空气良", text(widget, R.id.tv_air));
			assertEquals("四月初八", text(widget, R.id.tv_olddate));
		} finally {
			System.setProperty("welnorex.http.url", server.baseUrl());
		}
		return id;
	}

	@Test
	public void aSecondUpdateOrADeletedWidgetLeavesOneRefreshReceiver() throws Exception {
		int id = placeWidget();
		// A second widget triggers a second update. It must not register a second refresh
		// receiver.
		placeWidget();
		shadowOf(app()).clearStartedServices();
		widgets().getViewFor(id).findViewById(R.id.iV_refresh).performClick();
		ShadowLooper.idleMainLooper();
		// One refresh broadcast starting exactly one service shows that only one receiver is
		// listening.
		assertEquals(1, shadowOf(app()).getAllStartedServices().size());

		shadowOf(app()).clearStartedServices();
		deleteWidget();
		// Removing the last widget stops the service by its action.
		assertEquals("DESK_WEATHER_SERVICE_ACTION", shadowOf(app()).getNextStoppedService().getAction());
		app().sendBroadcast(new Intent("WELNOREX_REFRESH_ACTION"));
		ShadowLooper.idleMainLooper();
		// After the widget is disabled, a refresh broadcast starts nothing, so the receiver was
		// unregistered.
		assertEquals(0, shadowOf(app()).getAllStartedServices().size());
	}

	@Test
	public void removingOneOfTwoWidgetsKeepsTheOtherUpdating() throws Exception {
		placeWidget();
		int id = placeWidget();
		shadowOf(app()).clearStartedServices();
		deleteOneWidget();
		assertNull(shadowOf(app()).getNextStoppedService());
		// The default is true, so the check fails if the flag is missing. Removing one of two
		// widgets must leave "stop_service" explicitly false.
		assertFalse(app().getSharedPreferences("save", Context.MODE_PRIVATE).getBoolean("stop_service", true));
		// The remaining widget's refresh still reaches a receiver and restarts the service.
		widgets().getViewFor(id).findViewById(R.id.iV_refresh).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("DESK_WEATHER_SERVICE_ACTION", shadowOf(app()).getNextStartedService().getAction());
	}

	/** The clock ticks every 3 seconds for as long as the widget is on: each update carries the same. */
	@Test
	public void clockTicksDoNotPileUpInTheWidgetUpdates() throws Exception {
		int id = placeWidget();
		runWidgetService(shadowOf(app()).getNextStartedService());
		View widget = widgets().getViewFor(id);
		waitForWeather(widget);
		String temp = text(widget, R.id.tv_temp);
		// first holds the parcel size after the first tick, and the 20-tick loop checks it against
		// the size after the last tick.
		int first = 0;
		for (int i = 1; i <= 20; i++) {
			app().sendBroadcast(new Intent("REFRESH_DATE"));
			ShadowLooper.idleMainLooper();
			first = i == 1 ? sentSize() : first;
		}
		// If each tick added its actions to the earlier ones, the size would grow with every tick.
		// An equal size means each update carries only its own changes.
		assertEquals(first, sentSize());
		// The temperature and city stay because partial updates are reapplied over the existing
		// view.
		assertEquals(temp, text(widget, R.id.tv_temp));
		assertEquals(C.locCityName, text(widget, R.id.tv_loc_address));
	}

	/** The size of the views last sent to the widgets, as they cross to the system. */
	private static int sentSize() {
		Parcel p = Parcel.obtain();
		// Throws NullPointerException if no update has been recorded yet.
		ShadowAppWidgetManagerByProvider.sent.writeToParcel(p, 0);
		// The byte count of the written parcel is how large the views are when passed to the
		// system.
		int size = p.dataSize();
		p.recycle();
		return size;
	}

	@Test
	public void afterBootTheWidgetServiceStartsAgain() throws Exception {
		int id = placeWidget();
		shadowOf(app()).clearStartedServices();
		// The boot broadcast alone has to queue the widget service again, because started services
		// were cleared just before.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		runWidgetService(shadowOf(app()).getNextStartedService());
		waitForWeather(widgets().getViewFor(id));
		View widget = widgets().getViewFor(id);
		assertEquals(C.locCityName, text(widget, R.id.tv_loc_address));
	}

	@Test
	public void pushBindsAndTappedNotificationsOpenTheirPages() throws Exception {
		// Sets the device id used for push binding and for server lookups by device code.
		C.device_code = "5f2b7c0e9a1d4e3f8b6a2c1d0e9f8a7b";// the phone's id (Robolectric's phone has no IMEI)
		// Opening the logo screen starts push binding, and the server registration includes the
		// push ids.
		Robolectric.buildActivity(LogoA.class).setup();
		final SharedPreferences ids = app().getSharedPreferences("baidu_push_stand_in", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Map<String, String> device = server.getStore().getDevice(C.token);
				// Waits until the server's device record has the user_id the app stored. The "-"
				// default means an unbound app never matches.
				return device != null && ids.getString("user_id", "-").equals(device.get("push_code"));
			}
		});
		assertEquals(ids.getString("user_id", null), C.push_code);
		assertEquals(ids.getString("channel_id", null), C.channel_id);
		assertEquals(ids.getString("channel_id", null), server.getStore().getDevice(C.token).get("channel_id"));
		// The server links this device code to the app's current token.
		assertEquals(C.token, server.getStore().tokenOf(C.device_code));
		shadowOf(app()).clearStartedServices();
		// Both queues are cleared so each click below is checked only against what it starts.
		shadowOf(app()).clearNextStartedActivities();

		String page = server.baseUrl() + "/files/page.html";
		// An "html" file type opens ShowWebA with the page URL, the message title and the isBDpush
		// flag.
		notificationClicked("{\"msgTitle\":\"暴雨预警\",\"file_type\":\"html\",\"url\":\"" + page + "\"}");
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals(ShowWebA.class.getName(), web.getComponent().getClassName());
		assertEquals(page, web.getStringExtra("url"));
		assertEquals("暴雨预警", web.getStringExtra("title"));
		assertTrue(web.getBooleanExtra("isBDpush", false));

		String apk = server.baseUrl() + "/files/scqjqx.apk";
		// A "system" file type starts VersionS. Running it opens the version dialog with the
		// notification's "msg" text.
		notificationClicked("{\"msgTitle\":\"版本更新\",\"file_type\":\"system\",\"url\":\"" + apk + "\",\"msg\":\"新版本。更快\"}");
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(VersionS.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(VersionS.class, start).create().startCommand(0, 1);
		Intent info = shadowOf(app()).getNextStartedActivity();
		assertEquals(VersionInfoA.class.getName(), info.getComponent().getClassName());
		assertEquals("新版本。更快", info.getStringExtra("msg"));

		// A click with no custom content falls back to opening the logo screen.
		notificationClicked(null);
		assertEquals(LogoA.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	private static void notificationClicked(String custom) {
		// The package is set so the broadcast reaches the app's own receiver. The extras are the
		// ones a push notification click carries, with custom_content holding the JSON.
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app().getPackageName())
				.putExtra("title", "四川天气").putExtra("description", "").putExtra("custom_content", custom);
		app().sendBroadcast(click);
		// The receiver runs on the main looper, so idling lets it start its activity or service
		// before callers check the queues.
		ShadowLooper.idleMainLooper();
	}
}
