// Stand-in for the TikTok open SDK (not served by any registry): a request to the TikTok app.
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseReq {
}
