package com.netease.cc.screen_record.codec.screencapture;

/**
 * The CC watermark image as base64 PNG. Empty: no CC watermark is drawn.
 */
public class WaterMarkData {
    public static String base64WaterMarkString = "";
}
