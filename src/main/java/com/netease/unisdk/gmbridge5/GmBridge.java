package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;

/**
 * The help-desk bridge: opening the page asks the game for a token, the game's answer opens
 * GMWebviewActivity on the help-desk page (GmSettings.HOST); what the game sets later reaches the
 * open page through its JS callbacks.
 */
public class GmBridge {
    private static final String TAG = "gm_bridge";
    private static final String PAGE_PATH = "gm/index.html";
    // read by GMWebviewActivity when the page closes
    public static IWebCloseListener sWebCloseListener;

    private final Context mCtx;
    private ITokenRequest mTokenRequest;
    private String mRefer, mRoleId, mLanguage, mPendingUrl;
    private boolean mPaused;

    public GmBridge(Context ctx) {
        mCtx = ctx;
    }

    public void setDebug(boolean debug) {
        NgLog.sDebug = debug;
    }

    public void setTokenRequest(ITokenRequest request) {
        mTokenRequest = request;
    }

    public void setWebCloseListener(IWebCloseListener listener) {
        sWebCloseListener = listener;
    }

    public void openGMPage(String refer) {
        NgLog.d(TAG, "openGMPage refer = " + refer);
        mRefer = refer;
        if (mTokenRequest != null) {
            mTokenRequest.doRequest();
        }
    }

    // the game's answer to the token request: the token the page is opened with
    public void setGenTokenResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            NgLog.w(TAG, "empty token response, page not opened");
            return;
        }
        Uri.Builder b = Uri.parse(GmSettings.HOST).buildUpon().appendEncodedPath(PAGE_PATH)
                .appendQueryParameter("token", response);
        if (!TextUtils.isEmpty(mRefer)) b.appendQueryParameter("refer", mRefer);
        if (!TextUtils.isEmpty(mRoleId)) b.appendQueryParameter("role_id", mRoleId);
        if (!TextUtils.isEmpty(mLanguage)) b.appendQueryParameter("lang", mLanguage);
        mPendingUrl = b.build().toString();
        if (!mPaused) {
            startPage();
        }
    }

    // the page is opened only while the game is in front; an answer that comes while it is
    // paused opens the page on resume
    private void startPage() {
        String url = mPendingUrl;
        mPendingUrl = null;
        Intent intent = new Intent(mCtx, GMWebviewActivity.class);
        intent.putExtra(GMWebviewActivity.GM_WEBVIEW_URL, url);
        intent.putExtra(GMWebviewActivity.GM_HASCUTOUT, hasCutout());
        if (!(mCtx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        NgLog.d(TAG, "open " + url);
        mCtx.startActivity(intent);
    }

    private boolean hasCutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(mCtx instanceof Activity)) return false;
        WindowInsets insets = ((Activity) mCtx).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
        callPage(roleId, "gmbridge_set_role_id");
    }

    public void setLanguage(String language) {
        mLanguage = language;
        I18nManager.setLanguage(mCtx, language);
        callPage(language, "gmbridge_set_language");
    }

    public void setFloatBtnVisible(boolean visible) {
        callPage(String.valueOf(visible), "gmbridge_float_btn_visible");
    }

    public void receiveMessage(String message) {
        callPage(message, "gmbridge_receive_message");
    }

    private void callPage(String json, String callback) {
        GMWebviewActivity page = GMWebviewActivity.getInstance();
        if (page != null) {
            page.jsCallback(json, callback);
        }
    }

    public void sdkOnResume() {
        mPaused = false;
        if (mPendingUrl != null) {
            startPage();
        }
    }

    public void sdkOnPause() {
        mPaused = true;
    }

    // closes the page; the bridge asks for no more tokens and reports no more closes
    public void destroy() {
        mTokenRequest = null;
        mPendingUrl = null;
        sWebCloseListener = null;
        GMWebviewActivity page = GMWebviewActivity.getInstance();
        if (page != null) {
            page.finish();
        }
    }
}
