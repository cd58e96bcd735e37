/*
 * Collects device facts and writes them as one JSON object with snake_case keys.
 */
package com.netease.unisdk.gmbridge5.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the help-desk page learns of the device (csa/info).
 */
public class DeviceInfo {
    public String model, osVersion, appVersion;
    public int screenWidth, screenHeight;
    /**
     * -1 means the level is unknown.
     */
    public int batteryLevel = -1;
    public int batteryStatus;

    /**
     * JSONObject.put with a null value drops the key, so unset model, osVersion or appVersion are
     * absent; an error leaves the object built so far.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("model", model);
            jo.put("os_version", osVersion);
            jo.put("app_version", appVersion);
            jo.put("screen_width", screenWidth);
            jo.put("screen_height", screenHeight);
            jo.put("battery_level", batteryLevel);
            jo.put("battery_status", batteryStatus);
        } catch (JSONException e) {
        }
        return jo.toString();
    }
}
