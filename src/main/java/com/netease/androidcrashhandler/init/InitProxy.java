package com.netease.androidcrashhandler.init;

import com.netease.androidcrashhandler.NTCrashHunterKit;

/**
 * Where reports are kept and sent, and the versions read from the kit's parameters.
 */
public class InitProxy {
    /** The directory where reports wait for upload; set by NTCrashHunterKit.init. */
    public static String sUploadFilePath = null;

    private static InitProxy sInitProxy = null;
    private String mUploadUrl = "";
    private boolean mHasSetUrl = false;

    public static synchronized InitProxy getInstance() {
        if (null == sInitProxy) {
            sInitProxy = new InitProxy();
        }
        return sInitProxy;
    }

    public void setUrl(String url) {
        mUploadUrl = url;
        mHasSetUrl = true;
    }

    public void setHost(String host) {
        mUploadUrl = "https://" + host + "/upload";
    }

    public String getUploadUrl() {
        return mUploadUrl;
    }

    public boolean isHasSetUrl() {
        return mHasSetUrl;
    }

    /**
     * "1" would move https uploads to the alternate domain; this kit has no such switch.
     */
    public String getEB() {
        return "0";
    }

    public String getEngineVersion() {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("engine_version");
    }

    public String getResVersion() {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("res_version");
    }

    public String getmBranch() {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("branch");
    }
}
