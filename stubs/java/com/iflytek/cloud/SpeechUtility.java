package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC SDK's SpeechUtility (com.iflytek.cloud), which logs the app in to
 * the iFlytek cloud with its appid. The stand-in synthesizer speaks without the cloud, so there is
 * no login; createUtility hands back the one utility object.
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
