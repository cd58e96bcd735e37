// Stand-in for the TikTok open SDK (not served by any registry): videos to share, as paths or
// content URIs.
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
