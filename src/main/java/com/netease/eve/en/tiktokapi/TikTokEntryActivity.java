/*
 * Receives the result TikTok returns after a share, reports the outcome to the shared SDK
 * instance, then closes itself. onCreate fetches the SDK singleton, creates a TikTok API bound to
 * this activity, and hands it the launching intent. The API reports back through the callbacks
 * below.
 */
package com.netease.eve.en.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class TikTokEntryActivity extends Activity implements IApiEventHandler {
    public static final String TAG = "TikTokEntryActivity";
    private TikTokOpenApi ttOpenApi;
    private SdkBase base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UniSdkUtils.d(TAG, "BdEntryActivity init!");
        base = (SdkBase) SdkMgr.getInst();
        ttOpenApi = TikTokOpenApiFactory.create(this);
        // Passing this activity as the handler routes the parsed result to onResp and an unusable
        // intent to onErrorIntent.
        ttOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only share responses report an outcome. Any other response type skips reporting, but the
        // activity still finishes.
        if (baseResp.getType() == Share.TYPE) {
            Share.Response response = (Share.Response) baseResp;
            UniSdkUtils.d(TAG," code："+response.errorCode+"suberrorcode: "+response.subErrorCode+"msg："+response.errorMsg);
            // Only code 0 counts as success. Cancel (-2), failure (-1) and any other code all call
            // shareFinished(false).
            switch (baseResp.errorCode) {
                case 0:
                    UniSdkUtils.d(TAG, "share success!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(true);
                    break;
                case -2:
                    UniSdkUtils.d(TAG, "share cancel!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                case -1:
                    UniSdkUtils.d(TAG, "share failed!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                default:
                    UniSdkUtils.d(TAG, "share failed!");
                    base = (SdkBase) SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
            }
        }
        // Finishing after every response, shared or not, keeps this activity from staying open
        // once the result is handled.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // A bad intent just closes the activity without calling shareFinished.
        finish();
    }
}
