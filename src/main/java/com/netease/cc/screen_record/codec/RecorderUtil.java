package com.netease.cc.screen_record.codec;

/**
 * Sink for recorder log lines (set on CCLog when file logging is enabled).
 */
public interface RecorderUtil {
    void log2File(String tag, String content);
}
