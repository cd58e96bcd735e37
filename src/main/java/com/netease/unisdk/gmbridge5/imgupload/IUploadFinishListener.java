package com.netease.unisdk.gmbridge5.imgupload;

public interface IUploadFinishListener {
    // json: the server's answer, empty when nothing was uploaded; callback: the page's JS function
    void onFinish(String json, String callback);
}
