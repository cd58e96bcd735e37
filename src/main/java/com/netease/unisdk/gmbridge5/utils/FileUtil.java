package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    // a new image file path in the bridge's cache folder (shared through GmFileProvider)
    public static String getImgSavePath(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "gmbridge");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "img_" + System.nanoTime() + ".jpg").getAbsolutePath();
    }
}
