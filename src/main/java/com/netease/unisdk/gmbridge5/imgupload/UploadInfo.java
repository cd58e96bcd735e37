package com.netease.unisdk.gmbridge5.imgupload;

import com.netease.unisdk.gmbridge5.utils.UriUtil;

/**
 * An upload the page asked for with csa/upload/image: the image is posted to that url and the
 * answer goes to the page's JS function named by its "callback" parameter.
 */
public class UploadInfo {
    public String url;
    public String callback;

    public static UploadInfo obtain(String url) {
        UploadInfo info = new UploadInfo();
        info.url = url;
        info.callback = UriUtil.getQueryParameter(url, "callback");
        return info;
    }

    @Override
    public String toString() {
        return "UploadInfo{url=" + url + ", callback=" + callback + "}";
    }
}
