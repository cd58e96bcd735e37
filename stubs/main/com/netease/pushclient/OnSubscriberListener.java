package com.netease.pushclient;

/**
 * Stand-in for the push client SDK's subscription callback (the SDK is not served anywhere).
 */
public interface OnSubscriberListener {
    void SubscriberDone(int type, String reqId, String identifier);
}
