package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK's PushConstants (com.baidu.android.pushservice): the login type
 * for PushManager.startWork, and the broadcast actions and extras by which the stand-in reaches
 * the app's PushMessageReceiver (the actions are the ones its manifest entry listens to).
 */
public final class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    /** Results of push work; extra EXTRA_METHOD names which (METHOD_BIND). */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A pass-through message: extras EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** The user tapped a notification: extras EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    private PushConstants() {
    }
}
