// Stand-in for the TikTok open SDK (not served by any registry): images to share, as paths.
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
