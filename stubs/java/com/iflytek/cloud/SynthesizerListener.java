package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek MSC SDK's SynthesizerListener (com.iflytek.cloud). Percentages run from
 * 0 to 100; positions are character offsets in the text.
 */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    /** error is null when the whole text was spoken. */
    void onCompleted(SpeechError error);
}
