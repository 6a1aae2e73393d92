/*
 * Wraps start-up of the Baidu map SDK and the Baidu push service behind a lazily created
 * singleton.
 */
package welnorex.api.baidu;

import android.app.Activity;
import android.app.Application;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;

/**
 * 百度SDK初始化：地图（在Application中）与推送（在启动页中）。
 */
public final class BDUtils {

    /** 百度推送的API Key */
    private static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    private static BDUtils instance;

    private BDUtils() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized BDUtils getInstance() {
        if (instance == null) {
            instance = new BDUtils();
        }
        return instance;
    }

    /**
     * 初始化百度地图，须在任何MapView创建之前调用
     */
    public void initBDMap(Application application) {
        SDKInitializer.initialize(application);
    }

    /**
     * 开启百度推送服务。绑定成功后，清单中注册的推送接收器（BaiDuPushReceiver）的onBind收到推送码与频道号
     */
    public void initBDPush(Activity activity) {
        // Passes the application context rather than the activity, so the push service keeps no
        // reference to the activity.
        PushManager.startWork(activity.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
    }
}
