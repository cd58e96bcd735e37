// Stand-in for the TikTok open SDK (not served by any registry): the media of a share, an
// ImageObject or a VideoObject.
package com.bytedance.sdk.open.tiktok.base;

public class MediaContent {
    public Object mMediaObject;
}
