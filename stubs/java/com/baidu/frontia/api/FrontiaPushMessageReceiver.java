package com.baidu.frontia.api;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Stand-in for the Baidu Frontia SDK's FrontiaPushMessageReceiver (com.baidu.frontia.api), the base
 * of the project's welnorex.api.baidu.push.BDPushReceiver: the same callbacks as the stand-in
 * PushMessageReceiver, whose broadcasts it receives the same way, without the notification-arrived
 * callback.
 */
public abstract class FrontiaPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
    }
}
