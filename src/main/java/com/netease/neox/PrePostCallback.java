/*
 * Copies the previous session's log into a crash dump directory before the dump is posted, acting
 * as the crash reporter's pre-post listener. It works only when the activity is a NeoXClient whose
 * external data directory contains log.txt. The copy is written as prelog.txt.other.
 */
package com.netease.neox;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrePostCallback implements PluginCrashHunter.IPrePostListener {

    @Override
    public void onPrePost(Activity activity, String dumpDir, boolean isLastTimeCrash) {
        // Only the report of a crash in the last session copies the log, and a dump that already
        // has log.txt.other is left as it is.
        if (isLastTimeCrash) {
            String otherLogPath = dumpDir + "/log.txt.other";
            File otherLogFile = new File(otherLogPath);
            if (otherLogFile.exists()) {
                return;
            }

            // 将上次会话的log拷贝到dump目录
            if (activity instanceof NeoXClient) {
                NeoXClient client = (NeoXClient)activity;
                String logPath = client.getExternalDataDirectory() + "/" + "log.txt";
                File logFile = new File(logPath);
                if (logFile.exists()) {
                    otherLogPath = dumpDir + "/prelog.txt.other";
                    otherLogFile = new File(otherLogPath);
                    try {
                        // createNewFile leaves an existing file in place, and FileOutputStream
                        // then truncates it, so a rerun overwrites the copy rather than appending
                        // to it.
                        otherLogFile.createNewFile();

                        // both streams are closed whether or not the copy succeeds
                        try (final InputStream  inStream  = new FileInputStream(logFile);
                             final OutputStream outStream = new FileOutputStream(otherLogFile)) {
                            final byte[]       buffer    = new byte[1024];
                            // Copies up to 1024 bytes per pass; read returns -1 at end of file,
                            // which ends the loop.
                            for (int nLen = inStream.read(buffer); nLen > 0; nLen = inStream.read(buffer)) {
                                outStream.write(buffer, 0, nLen);
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any I/O failure is printed and swallowed, so the method returns
                        // normally, possibly leaving a partial copy.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
