/*
 * Each SDK result is only recorded in Engine with its name and arguments, and no engine code acts
 * on it.
 */
package stubs;

import com.netease.neox.PluginUniSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's side of PluginUniSdk's natives: records the SDK results in {@link Engine}.
 */
@Implements(value = PluginUniSdk.class, isInAndroidSdk = false)
public class ShadowPluginUniSdk
{
    @Implementation
    protected static void NativeOnFinishInit(int code) { Engine.record("NativeOnFinishInit", code); }

    @Implementation
    protected static void NativeOnLoginDone(int code) { Engine.record("NativeOnLoginDone", code); }

    @Implementation
    protected static void NativeOnLogoutDone(int code) { Engine.record("NativeOnLogoutDone", code); }

    @Implementation
    protected static void NativeOnOrderCheckDone(String orderJson) { Engine.record("NativeOnOrderCheckDone", orderJson); }

    @Implementation
    protected static void NativeOnShareFinished(boolean success) { Engine.record("NativeOnShareFinished", success); }

    @Implementation
    protected static void NativeOnExtendFuncCall(String json) { Engine.record("NativeOnExtendFuncCall", json); }
}
