package com.netease.androidcrashhandler.net;

public interface NetCallbackImpl {
    void onNetCallback(int code, String result);
}
