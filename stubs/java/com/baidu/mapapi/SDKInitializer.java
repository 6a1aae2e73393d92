package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer), called by the
 * project's BDUtils.initBDMap.
 */
public class SDKInitializer {

    /**
     * The stand-in map draws locally and needs no key, engine or network, so there is nothing to
     * set up.
     */
    public static void initialize(Context context) {
    }
}
