package com.netease.androidcrashhandler.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CUtil {
    private static final String TAG = "CUtil";

    /**
     * Writes the text to dir/name, creating dir; returns false when the write failed.
     */
    public static boolean str2File(String content, String dir, String name, boolean append) {
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name), append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtils.i(TAG, "CUtil [str2File] Exception=" + e);
            return false;
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String file2Str(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.i(TAG, "CUtil [file2Str] Exception=" + e);
            return null;
        }
    }

    /**
     * The file's MD5 as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                md5.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.i(TAG, "CUtil [getFileMD5] Exception=" + e);
            return null;
        }
    }
}
