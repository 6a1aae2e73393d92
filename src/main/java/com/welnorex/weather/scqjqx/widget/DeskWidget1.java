/*
 * Hooks the desk widget to a refresh flow and ties the weather service's lifetime to the widget
 * being placed. onUpdate registers a runtime receiver for the refresh action, points the refresh
 * icon's click at that action, clears the stop_service flag and starts the service; onDisabled
 * sets the flag, stops the service and unregisters the receiver. The stop_service flag in the
 * "save" preferences is the one the update service's onStartCommand reads to choose its restart
 * mode.
 */
package com.welnorex.weather.scqjqx.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welnorex.weather.scmobileweather.R;

public class DeskWidget1 extends AppWidgetProvider {

    /**
     * Set only in onUpdate; onReceive pushes these same views again when the service action
     * arrives.
     */
    private ComponentName cn;
    private RemoteViews remoteViews;
    private static BroadcastReceiver refreshReceiver = null;
    private String WELNOREX_REFRESH_ACTION = "WELNOREX_REFRESH_ACTION";
    private String DESK_WEATHER_SERVICE_ACTION = "DESK_WEATHER_SERVICE_ACTION";

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        cn = new ComponentName(context, DeskWidget1.class);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.qj_widget_desk);
        // Kept in the static field, so a later onUpdate replaces it and onDisabled unregisters it.
        if (refreshReceiver != null) {
            context.getApplicationContext().unregisterReceiver(refreshReceiver);
        }
        // Starts the service with the onUpdate context captured here, not the context the
        // broadcast passes in.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context con, Intent intent) {
                if (intent.getAction().equals(WELNOREX_REFRESH_ACTION)) {
                    Toast.makeText(con, "正在更新天气...", Toast.LENGTH_SHORT).show();
                    Intent it = new Intent(DESK_WEATHER_SERVICE_ACTION);
                    context.startService(it);
                }
            }
        };

        IntentFilter refreshIF = new IntentFilter();
        refreshIF.addAction(WELNOREX_REFRESH_ACTION);
        // Registered on the application context so it outlives this provider instance.
        context.getApplicationContext().registerReceiver(refreshReceiver, refreshIF);

        // The click broadcast carries only the action, so it is matched by the filter registered
        // just above.
        Intent refreshIntent = new Intent();
        refreshIntent.setAction(WELNOREX_REFRESH_ACTION);
        // With request code 0 and no flags, a matching PendingIntent the system already holds is
        // returned rather than a new one.
        PendingIntent goRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iV_refresh, goRefresh);

        // Goes by component name, so it applies to every placed instance of this provider at once.
        appWidgetManager.updateAppWidget(cn, remoteViews);
        SharedPreferences sp = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is already false when the service starts and
        // reads it.
        sp.edit().putBoolean("stop_service", false).commit();
        Intent it = new Intent(DESK_WEATHER_SERVICE_ACTION);
        context.startService(it);
    }

    @Override
    public void onDisabled(Context context) {
        // Only once the last desk widget is removed; the ones left still need the service.
        SharedPreferences sp = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        sp.edit().putBoolean("stop_service", true).commit();
        Intent it = new Intent(DESK_WEATHER_SERVICE_ACTION);
        context.stopService(it);
        if (refreshReceiver != null) {
            context.getApplicationContext().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, including the framework's widget broadcasts, goes straight to super,
        // which dispatches them to onUpdate and onDisabled.
        if (intent.getAction().equals(DESK_WEATHER_SERVICE_ACTION)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(cn, remoteViews);
        }
        super.onReceive(context, intent);
    }
}
