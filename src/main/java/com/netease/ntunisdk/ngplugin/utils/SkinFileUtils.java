/*
 * Copies a skin from the host's assets into the app's private skin directory, where it is then
 * loaded from its path.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A skin given by bare file name ships in the host's assets; it is copied to private storage
 * before loading.
 */
public final class SkinFileUtils {
    private SkinFileUtils() {
    }

    /**
     * getDir creates the directory if needed; the file keeps the asset's name.
     */
    public static String getSkinFilePath(Context context, String fileName) {
        return new File(context.getDir("skin", Context.MODE_PRIVATE), fileName).getAbsolutePath();
    }

    /**
     * Overwrites any earlier copy of the same name. Returns false and logs the stack trace on any
     * failure, such as a missing asset; try-with-resources closes both streams either way.
     */
    public static boolean copySkinFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(getSkinFilePath(context, fileName))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            PluginLogger.detail("copy skin file failed: " + fileName);
            PluginLogger.logStackTrace(e);
            return false;
        }
    }
}
