/*
 * Drives three refresh loops for every placed DeskWidget1 instance. Each start first pushes a full
 * update with the click targets, then re-registers three runtime receivers and schedules three
 * repeating alarms whose broadcasts those receivers turn into setDate, refreshData and setLoc, and
 * finally runs all three once. Weather comes from a POST response parsed with Gson, falling back
 * to the JSON cached in the mySaveCitys row for C.locCityId when the request or parsing fails.
 * Shared state lives in C (city id, city name, token, database helper) and in the stop_service
 * preference; onDestroy cancels the alarms and receivers.
 */
package com.welnorex.weather.scqjqx.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._main.LogoA;
import com.welnorex.weather.scqjqx.bean.qj_0_timeBean;
import com.welnorex.weather.scqjqx.bean.qj_0_tqqsBean;
import com.welnorex.weather.scqjqx.bean.qj_0_zdskBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.M;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * Keeps the desktop widget current: clock every alarm tick, weather every minute, location every
 * five minutes, each sent as a partial update that carries only its own fields.
 */
public class DeskWidgetUpdateService extends Service {
    /**
     * Replaced by a fresh RemoteViews before each partial update, so an update carries only its
     * own fields; setOnListener puts the click handlers on whichever instance is current at that
     * moment.
     */
    private RemoteViews widgetView;
    private AppWidgetManager widgetManager;
    /**
     * getAppWidgetIds(cn) yields every placed desk widget, or an empty array when none is placed.
     */
    private ComponentName cn;
    /**
     * Non-null only while registered, which lets unRegisterBoradcastReceiver skip receivers that
     * were never registered or are already removed.
     */
    private refreshDataReceiver dataReceiver;
    private LocReceiver locReceiver;
    private refreshDateReceiver dateReceiver;
    /**
     * The service itself, kept as a Context for the request parameters, location setup and
     * PendingIntents.
     */
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 当该Service第一次被创建后将调用该方法
     */
    @Override
    public void onCreate() {
        cn = new ComponentName(this, DeskWidget1.class);
        widgetView = new RemoteViews(getPackageName(), R.layout.qj_widget_desk);
        widgetManager = AppWidgetManager.getInstance(DeskWidgetUpdateService.this);
        context = DeskWidgetUpdateService.this;
    }

    /**
     * 客户端每次启动该Service时(通过startService
     * 方法)都会调用该方法
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        setOnListener();
        // Removing the previous receivers before registering new ones keeps repeated starts from
        // stacking duplicate receivers for the same actions.
        unRegisterBoradcastReceiver();
        registerBoradcastReceiver();
        Intent intentdate = new Intent("REFRESH_DATE");
        PendingIntent senddate = PendingIntent.getBroadcast(DeskWidgetUpdateService.this, 0, intentdate, 0);
        // The first tick lands on the next whole minute: at second 45 it fires 15000 ms later, at
        // second 0 a full 60000 ms later; after that it repeats every 3000 ms.
        long firstime_date = SystemClock.elapsedRealtime() + (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        AlarmManager am_date = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Scheduling again with an equal PendingIntent replaces the earlier alarm, so a restart
        // does not add a second loop.
        am_date.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime_date, 3 * 1000, senddate);

        Intent intentdata = new Intent("REFRESH_DATA");
        // All three PendingIntents share request code 0 but differ in action, so the system keeps
        // them apart and onDestroy can cancel each one.
        PendingIntent senddata = PendingIntent.getBroadcast(DeskWidgetUpdateService.this, 0, intentdata, 0);
        long firstime_data = SystemClock.elapsedRealtime() + (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        AlarmManager am_data = (AlarmManager) getSystemService(ALARM_SERVICE);
        am_data.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime_data, 60 * 1000, senddata);

        Intent intentloc = new Intent("REFRESH_LOC");
        PendingIntent send_loc = PendingIntent.getBroadcast(DeskWidgetUpdateService.this, 0, intentloc, 0);
        long firstime_loc = SystemClock.elapsedRealtime() + (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        AlarmManager am_loc = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 1000 * 60 * 5 = 300000 ms, five minutes between location refreshes.
        am_loc.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime_loc, 1000 * 60 * 5, send_loc);

        // Runs each update once now so the widget is filled before the first alarm, which can be
        // up to a minute away.
        setDate();
        setLoc();
        refreshData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences sp = getSharedPreferences("save", Context.MODE_PRIVATE);
        boolean stop = sp.getBoolean("stop_service", false);
        // Once stop_service is set the service is not marked sticky.
        int result = super.onStartCommand(intent, flags, startId);
        return stop ? Service.START_NOT_STICKY : result;
    }

    private void refreshData() {
        HttpUtilsUse httpUtils = new HttpUtilsUse();
        // Posts the widget parameters for the city in C.locCityId with C.token; the callback
        // methods below receive the outcome.
        httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityTQQS(), UP.getInstance().getCityWidgetParams(context, C.locCityId), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Gson gson = new Gson();
                    qj_0_tqqsBean tqqsBean = gson.fromJson(responseInfo.result, qj_0_tqqsBean.class);
                    WeightData weightData = new WeightData();
                    weightData.time = tqqsBean.time;
                    weightData.zdsk = tqqsBean.zdsk;
                    // Exceptions thrown inside setData also land in the catch below and trigger
                    // the cached fallback.
                    setData(weightData);
                } catch (Exception e) {
                    // An empty or non-JSON body is taken as a failed request.
                    parseJsonAndUpdateUI();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                parseJsonAndUpdateUI();
            }
        }, C.token, true);
    }

    private void parseJsonAndUpdateUI() {
        // Column index 3 of the city's saved row holds the cached forecast JSON; with no row or a
        // null column nothing is updated.
        ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys where id = '" + C.locCityId + "'");
        if (queryList != null && queryList.size() > 0 && queryList.get(0) != null && queryList.get(0)[3] != null) {
            // A parse failure is swallowed, so the widget keeps whatever it showed before.
            try {
                String jsonStr = queryList.get(0)[3];
                Gson gson = new Gson();
                qj_0_tqqsBean tqqsBean = gson.fromJson(jsonStr, qj_0_tqqsBean.class);
                WeightData weightData = new WeightData();
                weightData.time = tqqsBean.time;
                weightData.zdsk = tqqsBean.zdsk;
                setData(weightData);
            } catch (Exception e) {
            }

        }
    }

    /**
     * A null argument or null sections skip their fields; the widget still gets an (empty) partial
     * update.
     */
    private void setData(WeightData weightData) {
        // Fresh views keep the clock and location text out of this partial update, which sets only
        // weather fields.
        widgetView = new RemoteViews(getPackageName(), R.layout.qj_widget_desk);
        if (weightData != null) {
            if (weightData.time != null) {
                widgetView.setTextViewText(R.id.tv_olddate, weightData.time.nongli_year);
            }

            if (weightData.zdsk != null) {
                String three_status = weightData.zdsk.three_status;
                widgetView.setTextViewText(R.id.tv_weather_status, three_status);

                String air_value = weightData.zdsk.air_qality;
                // A null or empty quality leaves the previous air text in place instead of showing
                // the bare label.
                if (!TextUtils.isEmpty(air_value)) {
                    widgetView.setTextViewText(R.id.tv_air, "空气" + air_value);
                }

                String one_code = weightData.zdsk.one_code;
                // A null or non-numeric code stays 0; "07" parses to 7, "n/a" leaves 0.
                int code = 0;
                try {
                    code = Integer.parseInt(one_code);
                } catch (Exception e) {
                }
                // A code past the end of weatherIconId_D_0 shows its last icon (no weather).
                widgetView.setImageViewResource(R.id.iv_weather_status, M.getWeatherIconId_D_0(code));

                String temperature = weightData.zdsk.temperature;
                // String concatenation turns a null temperature into the text "null℃".
                widgetView.setTextViewText(R.id.tv_temp, temperature + "℃");
            }
        }
        // A partial update changes only the views set above and leaves the rest of each widget as
        // it was.
        widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(cn), widgetView);
    }

    /**
     * Holds just the two sections of the forecast response that setData reads.
     */
    private class WeightData implements Serializable {
        private static final long serialVersionUID = 1L;
        public qj_0_timeBean time;
        public qj_0_zdskBean zdsk;
    }

    private void setDate() {
        widgetView = new RemoteViews(getPackageName(), R.layout.qj_widget_desk);
        Date d2 = new Date();
        // HH gives the 24-hour clock, so 2:05 pm shows as 14:05; both formats use the device's
        // default locale and time zone.
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
        String time = tf.format(d2);
        String date = df.format(d2);
        widgetView.setTextViewText(R.id.tv_time, time);
        // Two-digit month and day, then 星期 and the weekday text from CU_T.
        widgetView.setTextViewText(R.id.tv_newdate, date + " 星期" + CU_T.getInstance().getWeekS());
        widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(cn), widgetView);
    }

    private void setLoc() {
        // The label shows C.locCityName as it stands when initBDLocation returns; refreshData
        // reads C.locCityId from the same shared state.
        C.initBDLocation(context);
        widgetView = new RemoteViews(getPackageName(), R.layout.qj_widget_desk);
        widgetView.setTextViewText(R.id.tv_loc_address, C.locCityName);
        widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(cn), widgetView);
    }

    @SuppressLint("InlinedApi")
    private void setOnListener() {
        Intent calendarIntent = new Intent();
        // An explicit component, so the click goes to that calendar activity directly rather than
        // resolving by action.
        calendarIntent.setComponent(
                new ComponentName("com.android.calendar",
                        "com.android.calendar.LaunchActivity"));
        PendingIntent goCalendar = PendingIntent.getActivity(context, 0, calendarIntent, 0);

        Intent goMainIntent = new Intent(DeskWidgetUpdateService.this, LogoA.class);
        // NEW_TASK is needed because the activity is launched from outside an Activity context.
        goMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Shares request code 0 with goCalendar, but the two intents name different components, so
        // they stay separate PendingIntents.
        PendingIntent goMain = PendingIntent.getActivity(context, 0, goMainIntent, 0);

        widgetView.setOnClickPendingIntent(R.id.llt_time, goCalendar);

        widgetView.setOnClickPendingIntent(R.id.llt_weather_zdsk, goMain);

        widgetView.setOnClickPendingIntent(R.id.llt_weather_status, goMain);

        // A full update; the later partial updates add to it, so the click handlers stay.
        widgetManager.updateAppWidget(cn, widgetView);
    }

    // 注册刷新数据、位置和时间的广播消息
    public void registerBoradcastReceiver() {
        dataReceiver = new refreshDataReceiver();
        IntentFilter refreshIF = new IntentFilter();
        refreshIF.addAction("REFRESH_DATA");
        // Each filter matches the action of one alarm scheduled in onStart, so every alarm
        // broadcast reaches its own receiver here.
        registerReceiver(dataReceiver, refreshIF);

        locReceiver = new LocReceiver();
        IntentFilter locStatusIF = new IntentFilter();
        locStatusIF.addAction("REFRESH_LOC");
        registerReceiver(locReceiver, locStatusIF);

        dateReceiver = new refreshDateReceiver();
        IntentFilter dateStatusIF = new IntentFilter();
        dateStatusIF.addAction("REFRESH_DATE");
        registerReceiver(dateReceiver, dateStatusIF);
    }

    // 取消注册广播消息
    public void unRegisterBoradcastReceiver() {
        // Nulling each field after removal makes a second call a no-op; onStart and onDestroy both
        // call this.
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
        if (locReceiver != null) {
            unregisterReceiver(locReceiver);
            locReceiver = null;
        }
        if (dateReceiver != null) {
            unregisterReceiver(dateReceiver);
            dateReceiver = null;
        }
    }

    /**
     * 当该Service被关闭前将调用该方法
     */
    @Override
    public void onDestroy() {

        Intent intentN = new Intent("REFRESH_DATE");
        // Rebuilt with the same action and request code as in onStart, so it equals the scheduled
        // alarm's PendingIntent and cancel removes that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(DeskWidgetUpdateService.this, 0, intentN, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(sender);
        Intent intent_data = new Intent("REFRESH_DATA");
        PendingIntent sender_data = PendingIntent.getBroadcast(DeskWidgetUpdateService.this, 0, intent_data, 0);
        AlarmManager alarm_data = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm_data.cancel(sender_data);

        Intent intent_loc = new Intent("REFRESH_LOC");
        PendingIntent sender_loc = PendingIntent.getBroadcast(DeskWidgetUpdateService.this, 0, intent_loc, 0);
        AlarmManager alarm_loc = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm_loc.cancel(sender_loc);

        // The null checks inside let this run even if onStart never registered anything.
        unRegisterBoradcastReceiver();
        super.onDestroy();
    }

    private class refreshDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no network the minute tick does nothing; the cached fallback in
            // parseJsonAndUpdateUI is reached only through a request that was sent.
            if (intent.getAction().equals("REFRESH_DATA") && CU_T.getInstance().isNetworkOK(context)) {
                refreshData();
            }
        }

    }

    private class LocReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same network gate for location; the clock receiver below has none, so the time keeps
            // updating offline.
            if (intent.getAction().equals("REFRESH_LOC") && CU_T.getInstance().isNetworkOK(context)) {
                setLoc();
            }
        }

    }

    private class refreshDateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REFRESH_DATE")) {
                setDate();
            }
        }
    }
}
