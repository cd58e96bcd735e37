/*
 * Process-wide singleton holding the log file location; until init runs, getLogFile returns null
 * and LogUtil drops every line.
 */
package com.netease.cc.screen_record.codec.log;

import java.io.File;

/**
 * Holds the directory the recorder's log file goes to.
 */
public class LogManager {
    private static final LogManager sInstance = new LogManager();
    private File mLogFile;

    public static LogManager getInstance() {
        return sInstance;
    }

    public void init(String path) {
        File dir = new File(path);
        // The result of mkdirs is not checked, so a directory that cannot be created only shows up
        // as failed writes in LogUtil.
        dir.mkdirs();
        mLogFile = new File(dir, "ccrecorder.log");
    }

    File getLogFile() {
        return mLogFile;
    }
}
