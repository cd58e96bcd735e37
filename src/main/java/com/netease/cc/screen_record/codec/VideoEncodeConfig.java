/*
 * Immutable bundle of video encoder settings, filled once by the constructor and read through
 * package-private fields by code in the same package.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaCodecInfo;

/**
 * Video encoder settings for ScreenRecorder. A null profile level leaves the encoder's default.
 */
public class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final float iframeInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    /**
     * The constructor does no range or null checks, so zero sizes, zero rates or a null codec name
     * are stored exactly as given.
     */
    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, float iframeInterval,
                             String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }
}
