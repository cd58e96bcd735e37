/*
 * Bridges the native engine and the SDK manager. onCreate reads the config, fills in a default
 * game id, starts the manager and makes this object the main channel's listener for login, logout,
 * order, share and extend results. The engine's nt* calls run on the UI thread and go to the main
 * channel, or to a named one for login. Each result comes back through a listener method and is
 * passed on through the matching native. Resume, pause, activity results, permission results and
 * destroy are forwarded to the manager.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.neox.unisdk.R;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;

/**
 * The in-game SDK for the engine: starts SdkMgr with the channels of the ntunisdk_config asset,
 * runs the engine's calls on the UI thread and hands the results back through the natives.
 */
public class PluginUniSdk extends PluginBase implements OnFinishInitListener, OnLoginDoneListener,
        OnLogoutDoneListener, OnOrderCheckListener, OnShareListener, OnExtendFuncListener
{
    private static final String TAG = "PluginUniSdk";
    /**
     * Set in onCreate, and every nt* call posts through it, so calling one before onCreate throws
     * a NullPointerException.
     */
    private Activity m_activity;

    /**
     * Implemented in native code; each listener method below calls the matching one.
     */
    private static native void NativeOnFinishInit(int code);
    private static native void NativeOnLoginDone(int code);
    private static native void NativeOnLogoutDone(int code);
    private static native void NativeOnOrderCheckDone(String orderJson);
    private static native void NativeOnShareFinished(boolean success);
    private static native void NativeOnExtendFuncCall(String json);

    @Override
    public String getName()
    {
        return "unisdk";
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState)
    {
        m_activity = context;
        try
        {
            JSONObject config = SdkMgr.readConfig(context);
            // A JF_GAMEID already in the config wins; the string resource is only the fallback.
            if (!config.has("JF_GAMEID"))
                config.put("JF_GAMEID", context.getString(R.string.nxunisdk_jf_gameid));
            SdkMgr.init(context, config);
        }
        catch (Exception e)
        {
            NXLog.e(TAG + ": SdkMgr init failed: " + e);
            // On failure the listeners below are never set, so no result reaches the engine.
            return;
        }
        // The listeners go on the main instance because SdkBase hands every channel's results to
        // the main instance's listeners.
        SdkBase main = main();
        main.setLoginListener(this);
        main.setLogoutListener(this);
        main.setOrderListener(this);
        main.setShareListener(this);
        main.setExtendFuncListener(this);
    }

    private static SdkBase main()
    {
        return (SdkBase) SdkMgr.getInst();
    }

    /** The named channel, or the main one for an empty name. */
    private static SdkBase channel(String name)
    {
        // A null, empty or unknown name falls back to the main channel: channel("") and
        // channel("nope"), with no channel of that name, both return main().
        if (name != null && name.length() > 0)
            for (SdkBase sdk : SdkMgr.getSdks())
                if (sdk.getChannel().equals(name))
                    return sdk;
        return main();
    }

    private void onUi(Runnable r)
    {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it there, so an nt* call made from another thread returns before its work is done.
        m_activity.runOnUiThread(r);
    }

    // ---- called by the engine

    public void ntInit()
    {
        // Passes this as the init listener, so the result comes back through finishInit.
        onUi(() -> SdkMgr.ntInit(this));
    }

    public void ntLogin(final String channel)
    {
        // The channel is looked up when the task runs, not when the engine calls.
        onUi(() -> channel(channel).login());
    }

    public void ntLogout()
    {
        onUi(() -> main().logout());
    }

    public void ntSwitchAccount()
    {
        onUi(() -> main().switchAccount());
    }

    public void ntUpLoadUserInfo()
    {
        onUi(() -> main().upLoadUserInfo());
    }

    public void ntSetDebugMode(final boolean debug)
    {
        onUi(() -> main().setDebugMode(debug));
    }

    public void ntCheckOrder(final String orderJson)
    {
        // Malformed JSON still leads to a checkOrder call, with an order of default values.
        onUi(() -> main().checkOrder(OrderInfo.jsonStr2Obj(orderJson)));
    }

    public void ntShare(final String shareJson)
    {
        onUi(() -> {
            try
            {
                SdkMgr.ntShare(ShareInfo.jsonStr2Obj(shareJson));
            }
            catch (Exception e)
            {
                NXLog.e(TAG + ": ntShare: " + e);
                // A share that fails before reaching the SDK is reported to the engine as
                // unsuccessful, so the engine still gets an answer.
                NativeOnShareFinished(false);
            }
        });
    }

    public void ntExtendFunc(final String json)
    {
        onUi(() -> SdkMgr.ntExtendFunc(json));
    }

    /** True when some channel has the platform (e.g. "TikTok" installed). */
    public boolean hasPlatform(String name)
    {
        // True as soon as any channel, main or secondary, reports the platform.
        for (SdkBase sdk : SdkMgr.getSdks())
            if (sdk.hasPlatform(name))
                return true;
        return false;
    }

    /** A prop of the named channel (the main one for an empty name): props are per channel. */
    public String getPropStr(String channel, String name)
    {
        // Reads may target any channel, but the setters below write only to the main one, so a
        // value set through them is not seen when reading through a secondary channel's name.
        return channel(channel).getPropStr(name);
    }

    public void setPropStr(String name, String value)
    {
        main().setPropStr(name, value);
    }

    public int getPropInt(String channel, String name, int def)
    {
        return channel(channel).getPropInt(name, def);
    }

    public void setPropInt(String name, int value)
    {
        main().setPropInt(name, value);
    }

    // ---- results for the engine

    @Override
    public void finishInit(int code)
    {
        NativeOnFinishInit(code);
    }

    @Override
    public void loginDone(int code)
    {
        NativeOnLoginDone(code);
    }

    @Override
    public void logoutDone(int code)
    {
        NativeOnLogoutDone(code);
    }

    @Override
    public void orderCheckDone(OrderInfo order)
    {
        // The order reaches native code as its JSON text.
        NativeOnOrderCheckDone(OrderInfo.obj2Json(order));
    }

    @Override
    public void onShareFinished(boolean success)
    {
        NativeOnShareFinished(success);
    }

    @Override
    public void onExtendFuncCall(String json)
    {
        NativeOnExtendFuncCall(json);
    }

    // ---- the activity's callbacks the channels take

    @Override
    public void onResume(Activity context)
    {
        SdkMgr.sdkOnResume();
    }

    @Override
    public void onPause(Activity context)
    {
        SdkMgr.sdkOnPause();
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
        SdkMgr.sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        SdkMgr.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy(Activity context)
    {
        SdkMgr.exit();
    }
}
