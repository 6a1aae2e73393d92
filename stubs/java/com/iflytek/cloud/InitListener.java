package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's InitListener (com.iflytek.cloud): told when a synthesizer is
 * ready; code 0 means success.
 */
public interface InitListener {
    void onInit(int code);
}
