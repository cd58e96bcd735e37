/*
 * Sends each debug or error message to logcat and, once setRecorderUtil has supplied a
 * RecorderUtil, also to its log2File, which both levels use the same way.
 */
package com.netease.cc.screen_record.codec.log;

import android.util.Log;

import com.netease.cc.screen_record.codec.RecorderUtil;

/**
 * Recorder log: logcat, and the file sink once one is set.
 */
public class CCLog {
    /**
     * Static and shared by all callers, so the sink set last applies to every later message; null
     * turns file output off.
     */
    private static RecorderUtil sUtil;

    public static void setRecorderUtil(RecorderUtil util) {
        sUtil = util;
    }

    public static void d(String tag, String content) {
        Log.d(tag, content);
        if (sUtil != null) {
            sUtil.log2File(tag, content);
        }
    }

    public static void e(String tag, String content) {
        Log.e(tag, content);
        if (sUtil != null) {
            sUtil.log2File(tag, content);
        }
    }
}
