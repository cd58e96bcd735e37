package com.netease.unisdk.gmbridge5.device;

/**
 * Battery level in percent (-1 unknown) and BatteryManager status.
 */
public class BatteryInfo {
    public int batteryLevel = -1;
    public int batteryStatus;

    @Override
    public String toString() {
        return "BatteryInfo{level=" + batteryLevel + ", status=" + batteryStatus + "}";
    }
}
