/*
 * Appends one timestamped line per call to the file chosen by LogManager.init, opening and closing
 * the file each time.
 */
package com.netease.cc.screen_record.codec.log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines to the log file LogManager was given.
 */
public class LogUtil {
    /**
     * Synchronized on the class so lines from concurrent callers are not interleaved; nothing is
     * written before LogManager.init, and any I/O error is swallowed.
     */
    public static synchronized void d(String tag, String content) {
        File f = LogManager.getInstance().getLogFile();
        if (f == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter w = new FileWriter(f, true)) {
            w.write(time + " " + tag + " " + content + "\n");
        } catch (Exception ignored) {
        }
    }
}
