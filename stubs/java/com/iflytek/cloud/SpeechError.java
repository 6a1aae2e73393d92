package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's SpeechError (com.iflytek.cloud). The stand-in synthesizer
 * does not fail, so it always completes with no error (null).
 */
public class SpeechError extends Exception {

    /**
     * Unlike the SDK's SpeechError, this one cannot be constructed and has no getErrorCode.
     */
    private SpeechError() {
    }
}
