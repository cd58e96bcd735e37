/*
 * Holds string keys for cover-image settings, two image mode codes (PNG 0, JPG 1), a cover-result
 * event number and a cache-record-mode key.
 */
package com.netease.cc.screen_record.codec;

public class Constants {
    public static final String KEY_COVER_IMAGE = "cover_image";
    public static final String KEY_COVER_PATH = "path";
    public static final String KEY_COVER_SCALE = "scale";
    public static final String KEY_COVER_IMG_MODE = "mode";

    public static final int COVER_IMAGE_PNG = 0;
    public static final int COVER_IMAGE_JPG = 1;

    public static int EVENT_COVER_RESULT = 201;

    public static final String KEY_CACHE_RECORD_MODE = "cache_record_mode";
}
