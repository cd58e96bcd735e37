// Stand-in for the TikTok open SDK (not served by any registry). The TikTok app is not here: a
// share is sent to it as an intent, and its reply comes back to <app package>.tiktokapi.
// TikTokEntryActivity with the extras read by handleIntent.
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.share.Share;

import java.util.ArrayList;

public class TikTokOpenApi {
    private static final String[] PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    private static final String EXTRA_TYPE = "tiktok.type";
    private static final String EXTRA_ERROR_CODE = "tiktok.error_code";
    private static final String EXTRA_SUB_ERROR_CODE = "tiktok.sub_error_code";
    private static final String EXTRA_ERROR_MSG = "tiktok.error_msg";
    private static final String EXTRA_STATE = "tiktok.state";

    private final Activity activity;
    private final String clientKey;

    public TikTokOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    private String installedPackage() {
        for (String pkg : PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // next
            }
        }
        return null;
    }

    public boolean isAppInstalled() {
        return installedPackage() != null;
    }

    public boolean isAppSupportShare() {
        return isAppInstalled();
    }

    /** Sends the media to the TikTok app; false when it is not installed or nothing is shared. */
    public boolean share(Share.Request request) {
        String pkg = installedPackage();
        if (pkg == null || clientKey == null || request.mMediaContent == null) {
            return false;
        }
        Object media = request.mMediaContent.mMediaObject;
        ArrayList<String> paths = media instanceof ImageObject ? ((ImageObject) media).mImagePaths
                : media instanceof VideoObject ? ((VideoObject) media).mVideoPaths : null;
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(pkg)
                .putStringArrayListExtra(media instanceof ImageObject ? "tiktok.images" : "tiktok.videos", paths)
                .putExtra("tiktok.client_key", clientKey)
                .putExtra(EXTRA_STATE, request.mState)
                .putExtra("tiktok.caller", activity.getPackageName() + ".tiktokapi.TikTokEntryActivity")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Turns the TikTok app's reply into a response for the handler; false when it is none. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != Share.TYPE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response resp = new Share.Response();
        resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        resp.subErrorCode = intent.getIntExtra(EXTRA_SUB_ERROR_CODE, 0);
        resp.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        handler.onResp(resp);
        return true;
    }
}
