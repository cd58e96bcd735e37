/*
 * Registers a UniSDK channel whose only work is configuring the ngplugin PluginManager. init sets
 * debug logging and a text server flag, and extendFunc forwards "updateConfig" requests. Login,
 * payment and account methods do nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgplugin extends SdkBase {

    private static final String CHANNEL = "channel_ngplugin";
    private static final String TAG = "UniSDK Ngplugin";

    public SdkNgplugin(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {

        // 设置debug模式
        int debugMode = SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);
        // Only a DEBUG_MODE of exactly 1 enables plugin debug logging; an unset value falls back
        // to 0.
        PluginLogger.setDebug(debugMode == 1);

        // 根据指定逻辑设置serverFlag
        String serverFlag;
        // Any channel name containing "netease_global" forces flag "9" and ignores ReleaseArea.
        if(SdkMgr.getInst().getChannel().contains("netease_global")){
            serverFlag = "9";
        }else{
            serverFlag = SdkMgr.getInst().getPropStr("ReleaseArea");
        }
        PluginManager.setTextServerFlag(serverFlag);
        UniSdkUtils.d(TAG, "set ngplugin server flag: " + serverFlag);

        // Init reports success as soon as the flag is set; nothing here can report failure.
        listener.finishInit(0);
    }

    @Override
    public void extendFunc(String param) {
        try {
            JSONObject methodParam = new JSONObject(param);
            // A missing methodId yields an empty string, so no branch matches and the call is
            // ignored.
            String methodId = methodParam.optString("methodId");
            UniSdkUtils.i(TAG, "extendFunc:" + methodId);

            if("updateConfig".equals(methodId)) {
                // The whole parsed object, methodId included, goes to the plugin.
                PluginManager.updateConfig(methodParam);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }
    }
    @Override
    public String getChannel()
    {
        return CHANNEL;
    }
    @Override
    public String getLoginUid() {
        // This channel provides no login identity, so the uid and session are always null.
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }
    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

}
