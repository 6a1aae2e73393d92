package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK class (cn.sharesdk.framework), which sets up the social
 * platforms from the app's ShareSDK configuration. The app shares through Android's own share
 * sheet (CU_T.showShare), so there is nothing to set up.
 */
public class ShareSDK {

    /**
     * Empty here, unlike ShareSDK, which initializes platforms.
     */
    public static void initSDK(Context context) {
    }
}
