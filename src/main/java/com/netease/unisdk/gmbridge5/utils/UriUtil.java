package com.netease.unisdk.gmbridge5.utils;

import android.net.Uri;

public class UriUtil {

    // the decoded query parameter, or null when the url has none (or is not hierarchical)
    public static String getQueryParameter(String url, String key) {
        try {
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
