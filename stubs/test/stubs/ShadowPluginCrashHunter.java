/*
 * Each method only records its name and arguments in Engine, and no engine code runs.
 */
package stubs;

import com.netease.neox.PluginCrashHunter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's side of PluginCrashHunter's natives: records them in {@link Engine}.
 */
@Implements(value = PluginCrashHunter.class, isInAndroidSdk = false)
public class ShadowPluginCrashHunter
{
    @Implementation
    protected static void NativeOnJavaCrash()
    {
        Engine.record("NativeOnJavaCrash");
    }

    @Implementation
    protected static void NativeOnPrePost(String uploadDir, boolean isLastTimeCrash)
    {
        Engine.record("NativeOnPrePost", uploadDir, isLastTimeCrash);
    }

    @Implementation
    protected static void NativeEventCallback(int eventCode, String params)
    {
        Engine.record("NativeEventCallback", eventCode, params);
    }
}
