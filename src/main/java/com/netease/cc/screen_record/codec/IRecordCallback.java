package com.netease.cc.screen_record.codec;

import org.json.JSONObject;

/**
 * Recording events CCRecorder hands to its user.
 */
public interface IRecordCallback {
    void onStart();

    void onStop();

    void onError(int code, String msg);

    void onEvent(int cmd, JSONObject jResult);
}
