/*
 * Asks the system to start a service through an implicit intent carrying the update service's
 * action name, whatever broadcast arrives; the incoming intent is not inspected.
 */
package com.welnorex.weather.scqjqx.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent("com.welnorex.weather.scqjqx.widget.DeskWidgetUpdateService");
        context.startService(serviceIntent);
    }
}
