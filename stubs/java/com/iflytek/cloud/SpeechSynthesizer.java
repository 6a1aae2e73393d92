package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek MSC SDK's SpeechSynthesizer (com.iflytek.cloud), which synthesises in
 * the iFlytek cloud and plays the audio. The stand-in plays nothing but keeps the timing of a
 * reading: about MS_PER_CHAR milliseconds a character at parameter "speed" 50 (faster or slower in
 * proportion, speed 1 to 100). On the main thread the listener hears onSpeakBegin, the buffer and
 * speaking progress in tenths, then onCompleted(null); isSpeaking is true from startSpeaking until
 * then, and stopSpeaking ends the reading with no further callback.
 */
public class SpeechSynthesizer {
    private static final long MS_PER_CHAR = 250;
    private static final int PROGRESS_STEPS = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private boolean speaking;

    private SpeechSynthesizer() {
    }

    /** The init listener hears onInit(0) on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Starts reading the text, stopping any reading of this synthesizer first; returns 0. */
    public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
        mainHandler.removeCallbacksAndMessages(null);
        speaking = true;
        final int length = text.length();
        long total = length * MS_PER_CHAR * 50 / speed();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        for (int i = 1; i <= PROGRESS_STEPS; i++) {
            final int percent = i * 100 / PROGRESS_STEPS;
            final int endPos = length * i / PROGRESS_STEPS;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onBufferProgress(percent, 0, endPos, null);
                    listener.onSpeakProgress(percent, 0, endPos);
                }
            }, total * (i - 1) / PROGRESS_STEPS);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    speaking = false;
                }
                listener.onCompleted(null);
            }
        }, total);
        return 0;
    }

    public synchronized boolean isSpeaking() {
        return speaking;
    }

    public synchronized void stopSpeaking() {
        speaking = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private int speed() {
        try {
            return Math.min(100, Math.max(1, Integer.parseInt(parameters.get("speed"))));
        } catch (NumberFormatException e) {
            return 50;
        }
    }
}
