package com.netease.androidcrashhandler.net;

public interface NetResponseImpl {
    void onResponseHandle(NetResponse response);
}
