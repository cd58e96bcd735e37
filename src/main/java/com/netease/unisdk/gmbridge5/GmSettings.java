package com.netease.unisdk.gmbridge5;

/**
 * Settings shared by the bridge and its web page.
 */
public class GmSettings {
    // the bridge's own orientation codes: 1 portrait, 2 landscape, 3 reverse portrait, 4 sensor,
    // 5 sensor landscape, 6 reverse landscape, 7 sensor portrait; 0 leaves the orientation alone
    public static int ORIENTATION = 0;
    // base address of the help-desk web server (the page the token opens is under it)
    public static String HOST = "https://gm.help-desk.invalid";
}
