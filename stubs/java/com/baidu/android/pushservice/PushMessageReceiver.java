package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Baidu push SDK's PushMessageReceiver (com.baidu.android.pushservice), the base
 * of the app's push receiver (declared in its manifest). onReceive turns the stand-in's broadcasts
 * (see PushConstants) into the callbacks: ACTION_RECEIVE with METHOD_BIND into onBind,
 * ACTION_MESSAGE into onMessage, ACTION_NOTIFICATION_CLICK into onNotificationClicked. Nothing
 * in the stand-in sets, deletes or lists tags, unbinds or shows notifications, so the other
 * callbacks are never called.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConstants.ACTION_RECEIVE.equals(action)) {
            if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
                onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0),
                        intent.getStringExtra(PushConstants.EXTRA_APP_ID),
                        intent.getStringExtra(PushConstants.EXTRA_USER_ID),
                        intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID),
                        intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID));
            }
        } else if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_MESSAGE),
                    intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
        } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_TITLE),
                    intent.getStringExtra(PushConstants.EXTRA_DESCRIPTION),
                    intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
        }
    }
}
