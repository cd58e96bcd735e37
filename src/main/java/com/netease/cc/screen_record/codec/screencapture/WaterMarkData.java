package com.netease.cc.screen_record.codec.screencapture;

/**
 * The CC watermark image as base64 PNG: a placeholder (a solid magenta 16 x 8 block) until the
 * game's art is here.
 */
public class WaterMarkData {
    /**
     * Not final, so any code can assign a different image here at run time.
     */
    public static String base64WaterMarkString = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAYAAADwdn+XAAAAFUlEQVR42mP4z/D/PyWYYdSA4WAAAFMEfpAUD7VfAAAAAElFTkSuQmCC";
}
