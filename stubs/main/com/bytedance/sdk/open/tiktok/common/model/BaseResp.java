// Stand-in for the TikTok open SDK (not served by any registry): a reply of the TikTok app
// (error code 0 ok, -1 failed, -2 cancelled).
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
