package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice), which registers
 * the phone with Baidu's push servers. startWork binds at once: it gives the install a user id and
 * a channel id (made once, then kept in the SharedPreferences file "baidu_push_stand_in") and
 * tells the app's PushMessageReceiver through an ACTION_RECEIVE broadcast to the app's own
 * package, which calls its onBind(context, 0, appId, userId, channelId, requestId).
 */
public final class PushManager {
    private static final String PREFS = "baidu_push_stand_in";

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", null);
        String channelId = sp.getString("channel_id", null);
        if (userId == null || channelId == null) {
            Random random = new Random();
            userId = digits(random, 18);
            channelId = digits(random, 19);
            sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        // The stub always reports success with error code 0. The real SDK reports a nonzero code
        // when binding fails.
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        // the app id is derived from the api key, so it is the same for every install of the app
        intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf((apiKey.hashCode() & 0x7fffffff) % 10000000));
        intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }

    private static String digits(Random random, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < count) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
