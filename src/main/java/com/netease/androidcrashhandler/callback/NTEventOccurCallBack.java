package com.netease.androidcrashhandler.callback;

/**
 * Receives the kit's events: the result code of each upload with the zip file it concerns.
 */
public interface NTEventOccurCallBack {
    void onNTEventOccurCallBack(int event, String data);
}
